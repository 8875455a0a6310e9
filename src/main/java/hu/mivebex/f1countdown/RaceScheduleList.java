/*
 * Shows the season's schedule as a list: past races get a dash, the next race a highlighted day,
 * hour and minute countdown, and later races a day count. listFill builds the rows from the
 * WidgetProvider tables and Utils time helpers. The list is rebuilt with a fresh adapter on
 * resume, on swipe-to-refresh and from the refresh menu action, so the countdowns follow the
 * current time. Tapping a row opens Details with the row index as "pos". On creation the screen
 * also loads a banner ad and shows a what's-new dialog when the stored version code is below the
 * app's.
 */
package hu.mivebex.f1countdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RaceScheduleList extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar toolbar;
    private AdView adView;
    /**
     * The activity itself, passed to whatsNew because an AlertDialog needs an activity context.
     */
    private Context context = this;
    private CheckBox dontShowAgain;
    /**
     * Kept in a field so the dialog's click handler can store it.
     */
    private int versionCode;

    private static final String TEST_DEVICE_ID = "C0824716A6B8464011722C84ABD4044F";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.racelist);
        toolbar = findViewById(R.id.app_bar_raceList);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.title_racelist);
        //Navigation Drawer
        NavigationDrawerFragment navigationDrawerFrag = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        navigationDrawerFrag.setUp(R.id.fragment_drawer, findViewById(R.id.racelist_drawer_layout), toolbar);

        mRecyclerView = findViewById(R.id.raceListRV);
        // Declares that item changes never resize the RecyclerView, which lets it skip relayout of
        // itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplication());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = findViewById(R.id.raceListSwipe);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // listFill reads mSwipeRefreshLayout, so that field must be assigned before this call.
        mAdapter = new RaceListAdapter(this, listFill());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener
                (getApplication(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Log.d("F1Widget", "raceitem click " + position);
                        Intent details = new Intent(getApplicationContext(), Details.class);
                        // The list position equals the race index because listFill adds one row
                        // per f1RaceDates row, in order.
                        details.putExtra("pos", position);
                        // NEW_TASK is needed because the start goes through the application
                        // context rather than an activity. CLEAR_TOP finishes any activities above
                        // an existing Details in the task.
                        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getApplication().startActivity(details);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add(AdRequest.DEVICE_ID_EMULATOR);
        testDeviceIds.add(TEST_DEVICE_ID);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        adView = this.findViewById(R.id.adView_raceList);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Runs once per creation; the dialog decides for itself whether to show.
        whatsNew(context);

    } //oncreate

    private List<RaceListInformation> listFill() {
        // Index of the next race, used as the boundary between past, current and future rows.
        int position = Utils.nextRaceNumber();
        List<RaceListInformation> listData = new ArrayList<>();
        // The current time in UTC, compared with each race start below.
        Date currentDate =Utils.curToUTCDate();
        Context context = getApplicationContext();
        for (int i = 0; i < WidgetProvider.f1RaceDates.length; i++) {
            RaceListInformation current = new RaceListInformation();
            current.raceIcon = WidgetProvider.f1Maps[i][WidgetProvider.mapPic_flag];
            current.raceName = WidgetProvider.f1MapName[i][WidgetProvider.mapDesc_name];
            current.locationName = WidgetProvider.f1MapName[i][WidgetProvider.mapDesc_location];
            current.circuitName = WidgetProvider.f1MapName[i][WidgetProvider.mapDesc_cName];
            current.raceDate = Utils.localeDateTime(WidgetProvider.f1RaceDates[i][WidgetProvider.RACE_NUM], context);
            Date raceDate = Utils.strToDate(WidgetProvider.f1RaceDates[i][WidgetProvider.RACE_NUM]);
            // The result is read below as days [0], hours [1] and minutes [2].
            long dateDiff[] = Utils.getTimeDifference(raceDate, currentDate);

            // Worked example: with position 5, rows 0–4 get "-", row 5 gets the full countdown and
            // highlight, and rows 6 onward show days only. If position is at least the row count,
            // every row gets a dash.
            if (i < position) {
                current.raceCounter = "-";
            } else if (i == position) {
                // Only the current row gets a color; all other rows keep 0, which the adapter
                // applies as transparent.
                current.rowColor = getResources().getColor(R.color.raceRowColorActual);
                current.raceCounter = Utils.prefDay(dateDiff[0],context) + " "
                        + Utils.prefHour(dateDiff[1],context) + " "
                        + Utils.prefMin(dateDiff[2],context);
            } else {

                current.raceCounter = Utils.prefDay(dateDiff[0],context);
            }
            listData.add(current);
        }
        // Stops the swipe spinner once the rows are rebuilt; on other callers it is already off.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        return listData;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("F1Widget", "list refresh");
        // A new adapter on each resume recomputes the countdowns and the highlight against the
        // current time.
        mAdapter = new RaceListAdapter(this, listFill());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The dialog is shown only when the stored version code is below the app's current one.
     * Pressing the button with the box checked stores the current code, hiding the dialog until
     * the version code increases.
     */
    public void whatsNew(Context context) {
        versionCode = Utils.getVersionCode(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The root is null because the dialog supplies the parent for this view.
        View checkBoxAlertView = LayoutInflater.from(context).inflate(R.layout.whatsnew, null);
        dontShowAgain = checkBoxAlertView.findViewById(R.id.chbDontShow);
        TextView txtWhatsnew = checkBoxAlertView.findViewById(R.id.txtWhatsnew);
        txtWhatsnew.setText(Html.fromHtml(context.getString(R.string.whatsnew_data)));
        builder.setView(checkBoxAlertView);
        builder.setPositiveButton(context.getString(R.string.about_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dontShowAgain.isChecked()) {
                    SharedPreferences.Editor editor = getSharedPreferences(WidgetProvider.PREF_NAME, Context.MODE_PRIVATE).edit();
                    editor.putInt(WidgetProvider.PREFG_LASTVERSIONCODE, versionCode);
                    // commit writes synchronously, so the value is on disk before the dialog
                    // closes.
                    editor.commit();
                }
            }
        });
        // Defaults to 0, so on a first run the dialog shows whenever versionCode is positive.
        // Example: stored 0 and version 12 gives 0 < 12, so it shows.
        int lastState = getSharedPreferences(WidgetProvider.PREF_NAME, Context.MODE_PRIVATE).getInt(WidgetProvider.PREFG_LASTVERSIONCODE, 0);
        if (lastState < versionCode) {
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.racelist_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Same rebuild as swipe-to-refresh, but started from the toolbar action without a
                // spinner.
                mAdapter = new RaceListAdapter(this, listFill());
                mRecyclerView.setAdapter(mAdapter);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Rebuilds the list; listFill turns off the spinner this swipe started.
        mAdapter = new RaceListAdapter(this, listFill());
        mRecyclerView.setAdapter(mAdapter);
    }

}
