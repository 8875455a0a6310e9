/*
 * Provides the slide-out navigation menu shared by the app's screens. It builds four rows of icon
 * and title, and turns taps into navigation to the race details, the race list, the widget guide
 * or the app's store page. It also records, in a private preferences file, whether the user has
 * learned the drawer. The hosting activity calls setUp after the fragment exists: onCreate has
 * already read the learned flag and noted whether state was restored, and setUp uses both to
 * decide whether to open the drawer automatically. Item taps rely on mDrawerLayout and
 * containerView, which setUp assigns.
 */
package hu.mivebex.f1countdown;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {
    /**
     * The flag is stored as the string "true" or "false" and read back with Boolean.valueOf; a
     * missing key reads as "false".
     */
    public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
    /**
     * Name of the preferences file used by both saveToPreferences and readFromPreferences.
     */
    private static final String PREF_FILE_NAME = "ndf";
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private boolean mUserLearnedDrawer;
    /**
     * Set when the fragment is recreated from saved state, for example after rotation, so the
     * drawer is not opened automatically again.
     */
    private boolean mFromSavedInstanceState;
    private View containerView;
    private NavigationAdapter adapter;
    DrawerLayout fragmentdrawerLayout;

    public NavigationDrawerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.navigation_drawer, container, false);
        recyclerView = layout.findViewById(R.id.drawerList);
        // The titles come from the drawer_menu array; getData pairs them with icons by index.
        final String drawerItems[] = getResources().getStringArray(R.array.drawer_menu);
        adapter = new NavigationAdapter(getActivity(), getData(drawerItems));
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping an item also counts as having learned the drawer, so the flag is written
                // only the first time.
                if (!mUserLearnedDrawer) {
                    Log.d("F1Widget","mUserLearnedDrawer true");
                    mUserLearnedDrawer = true;
                    saveToPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, mUserLearnedDrawer + "");
                }
                // Uses containerView and mDrawerLayout, which requires setUp to have run.
                mDrawerLayout.closeDrawer(containerView);
                switch (position) {
                    case 0:
                        // Without extras, Details shows the next race. SINGLE_TOP delivers the
                        // intent to an existing Details on top through onNewIntent instead of
                        // stacking a new one.
                        Intent widgetDetails = new Intent(getActivity(), Details.class);
                        widgetDetails.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(widgetDetails);
                        break;
                    case 1:
                        Intent raceListIntent = new Intent(getActivity(), RaceScheduleList.class);
                        // REORDER_TO_FRONT brings an existing instance forward rather than
                        // creating another.
                        raceListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getActivity().startActivity(raceListIntent);
                        break;
                    case 2:
                        Intent HowToIntent = new Intent(getActivity(), HowToWidget.class);
                        HowToIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getActivity().startActivity(HowToIntent);
                        break;
                    case 3:
                        try {
                            // The market URI opens the store app; if no app can handle it,
                            // ActivityNotFoundException is caught and the web page is opened
                            // instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                                    "hu.mivebex.f1countdown")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/" +
                                    "apps/details?id=hu.mivebex.f1countdown")));
                        }
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        return layout;
    }

    /**
     * Builds exactly four entries and picks icons and titles by index modulo their lengths. With 3
     * titles, entry 3 reuses title 0; an empty title array makes i % 0 throw ArithmeticException.
     */
    public static List<NavigationInformation> getData(String drawerItems[]) {

        List<NavigationInformation> data = new ArrayList<>();
        int[] icons = {R.drawable.ic_history_grey600_48dp, R.drawable.ic_event_grey600_48dp,
                R.drawable.ic_info_outline_grey600_48dp, R.drawable.ic_star_rate_grey600_48dp};
        // The count of 4 matches the four cases handled in onItemClick's switch.
        for (int i = 0; i < 4; i++) {
            NavigationInformation current = new NavigationInformation();
            current.iconId = icons[i % icons.length];
            current.title = drawerItems[i % drawerItems.length];
            data.add(current);
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.valueOf is true only for "true", ignoring case, so any other stored text counts
        // as not learned.
        mUserLearnedDrawer = Boolean.valueOf(readFromPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));
        // A non-null bundle means the fragment is being restored rather than created fresh.
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerlayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerlayout;
        // The two string resources are announced for accessibility when the drawer opens and
        // closes.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerlayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    saveToPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, mUserLearnedDrawer + "");
                }
                // Rebuilds the options menu so it matches the drawer's new state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 (closed) to 1 (open), so the toolbar fades from alpha 1
                // to 0.5 as the drawer opens.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        // The drawer opens automatically only on a fresh start while the user has not yet learned
        // it.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            Log.d("F1Widget","openDrawer");
            mDrawerLayout.openDrawer(containerView);
        }
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Posting defers syncState until after layout and state restore, so the toggle icon
        // matches the drawer's actual open state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public static void saveToPreferences(Context context, String preferenceName, String valueToStore) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(preferenceName, valueToStore);
        // apply writes to disk asynchronously; the in-memory value is visible to reads at once.
        editor.apply();
    }

    public static String readFromPreferences(Context context, String preferenceName, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(preferenceName, defaultValue);
    }
}
