/*
 * Shows the details of one race: its name, location, circuit, the five session times in local
 * form, track figures and a map image. All of these are read from static tables on WidgetProvider
 * using a single row index. onCreate picks that index from the intent's "pos" extra or from the
 * next race. It then wires the toolbar and the shared navigation drawer, fills every view, and
 * finally configures and loads a banner ad. The ad view is paused, resumed and destroyed along
 * with the activity, and it is assigned at the end of onCreate, before any of those callbacks can
 * run.
 */
package hu.mivebex.f1countdown;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class Details extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Assigned in onCreate and used by onPause, onResume and onDestroy to follow the activity
     * lifecycle.
     */
    private AdView adView;

    /**
     * Registered with the ad SDK together with the emulator id so that requests from these devices
     * are served as test ads.
     */
    private static final String TEST_DEVICE_ID = "C0824716A6B8464011722C84ABD4044F";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.race_details);
        int position;
        Bundle extras = getIntent().getExtras();
        // The drawer starts this screen with no extras, so it falls back to the next race, or to
        // the last one once the season is over. If extras exist but lack "pos", getInt yields 0,
        // the first race.
        if (extras != null) {
            position = extras.getInt("pos");
        } else {
            // Worked example: with a 20-row table and nextRaceNumber returning 20, min(20, 19) =
            // 19 keeps the index on the last row.
            position = Math.min(Utils.nextRaceNumber(), WidgetProvider.f1RaceDates.length - 1);
        }
        Log.d("F1Widget", "" + position);
        //Toolbar
        toolbar = findViewById(R.id.app_bar_details);
        setSupportActionBar(toolbar);
        // Shows the navigation icon on the toolbar; the drawer toggle set up just below takes it
        // over.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Drawer
        NavigationDrawerFragment navigationDrawerFrag = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        // Gives the fragment this screen's drawer layout and toolbar; setUp builds the toggle and
        // may open the drawer on first use.
        navigationDrawerFrag.setUp(R.id.fragment_drawer, findViewById(R.id.details_drawer_layout), toolbar);

        // dateFormat2 is a static field shared with the rest of the app, so this time zone setting
        // stays in effect for every other user of it.
        WidgetProvider.dateFormat2.setTimeZone(TimeZone.getDefault());
        // The application context is what the date formatting helper below receives.
        Context context = getApplicationContext();

        TextView mapName = findViewById(R.id.txMapName);
        mapName.setText(WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_name]);


        TextView locName = findViewById(R.id.txLocation);
        locName.setText(WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_location]);

        TextView circuitNameTextView = findViewById(R.id.txCircuit);
        circuitNameTextView.setText(WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_cName]);

        // The race-date-type column is stored as text; parsing it selects the row of raceDateTypes
        // that supplies the label resource for each session slot. A non-numeric value throws
        // NumberFormatException here.
        int raceTypeIndex = Integer.parseInt(WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_raceDateType]);

        TextView p1DateTextView = findViewById(R.id.txP1date);
        // Each session line joins the label from raceDateTypes[type][slot][0] with the time from
        // f1RaceDates[position][slot]. The same slot constant indexes both tables, so their slot
        // order must match.
        p1DateTextView.setText(getResources().getString(WidgetProvider.raceDateTypes[raceTypeIndex][WidgetProvider.P1_NUM][0]) + ": "
                + Utils.localeDateTime(WidgetProvider.f1RaceDates[position][WidgetProvider.P1_NUM], context));

        TextView p2DateTextView = findViewById(R.id.txP2date);
        p2DateTextView.setText(getResources().getString(WidgetProvider.raceDateTypes[raceTypeIndex][WidgetProvider.P2_NUM][0]) + ": "
                + Utils.localeDateTime(WidgetProvider.f1RaceDates[position][WidgetProvider.P2_NUM], context));

        TextView p3DateTextView = findViewById(R.id.txP3date);
        p3DateTextView.setText(getResources().getString(WidgetProvider.raceDateTypes[raceTypeIndex][WidgetProvider.P3_NUM][0]) + ": "
                + Utils.localeDateTime(WidgetProvider.f1RaceDates[position][WidgetProvider.P3_NUM], context));

        TextView qualiTextView = findViewById(R.id.txQualifying);
        qualiTextView.setText(getResources().getString(WidgetProvider.raceDateTypes[raceTypeIndex][WidgetProvider.QUAL_NUM][0]) + ": "
                + Utils.localeDateTime(WidgetProvider.f1RaceDates[position][WidgetProvider.QUAL_NUM], context));

        TextView raceDateTextView = findViewById(R.id.txRacedate);
        raceDateTextView.setText(getResources().getString(WidgetProvider.raceDateTypes[raceTypeIndex][WidgetProvider.RACE_NUM][0]) + ": "
                + Utils.localeDateTime(WidgetProvider.f1RaceDates[position][WidgetProvider.RACE_NUM], context));

        TextView lengthTextView = findViewById(R.id.txLength);
        // The "km" unit is appended in code to the table value.
        lengthTextView.setText(getResources().getString(R.string.length) + ": "
                + WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_length] + " km");

        TextView distanceTextView = findViewById(R.id.txDistance);
        distanceTextView.setText(getResources().getString(R.string.distance) + ": "
                + WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_rdist] + " km");

        TextView turnsTextView = findViewById(R.id.txTurns);
        turnsTextView.setText(getResources().getString(R.string.turns) + ": "
                + WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_turns]);

        TextView lapsTextView = findViewById(R.id.txLaps);
        lapsTextView.setText(getResources().getString(R.string.laps) + ": "
                + WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_laps]);

        TextView firstDateTextView = findViewById(R.id.txFirstDate);
        firstDateTextView.setText(getResources().getString(R.string.first_race) + ": "
                + WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_firstrace]);

        TextView lapRecordTextView = findViewById(R.id.txLapRecord);
        lapRecordTextView.setText(getResources().getString(R.string.lap_rec) + ": "
                + WidgetProvider.f1MapName[position][WidgetProvider.mapDesc_laprec]);

        ImageView image = findViewById(R.id.imgMap);
        // f1Maps is indexed by the same position, so f1Maps, f1MapName and f1RaceDates must list
        // the races in the same order.
        image.setImageResource(WidgetProvider.f1Maps[position][WidgetProvider.mapPic_map]);

        // The emulator and the listed device receive test ads; the configuration is set before
        // loadAd so that this request already uses it.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add(AdRequest.DEVICE_ID_EMULATOR);
        testDeviceIds.add(TEST_DEVICE_ID);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // This is a global SDK setting, so it also applies to ad views on other screens.
        MobileAds.setRequestConfiguration(configuration);

        adView = this.findViewById(R.id.adView_details);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    } //onCreate

    /**
     * The drawer reuses this screen (single top) to show the next race, so the new intent is
     * shown by building the screen again from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        recreate();
    }

    @Override
    public void onPause() {
        // Pauses the ad before the superclass so no ad work continues while the screen is hidden.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view's resources before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
}
