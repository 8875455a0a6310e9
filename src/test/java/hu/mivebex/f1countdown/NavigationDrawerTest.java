/*
 * Checks the navigation drawer shared by the app's screens: its four rows with their titles and
 * icons, and which screen each row starts. It also checks the rating row's store link with its web
 * fallback, and that the drawer opens by itself until a row has been used. Rows are tapped through
 * RaceScheduleListTest.tap, and the started intent is read from the activity's shadow.
 */
package hu.mivebex.f1countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    @After
    public void tearDown() {
        TestSchedule.restore();
    }

    static RaceScheduleList raceList() {
        return Robolectric.buildActivity(RaceScheduleList.class).setup().get();
    }

    /**
     * Taps the given drawer row and returns the intent it started, or null if none was started.
     */
    static Intent choose(Activity activity, int row) {
        RaceScheduleListTest.tap(activity.findViewById(R.id.drawerList), row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerHasFourRowsInClickOrder() {
        RecyclerView drawer = raceList().findViewById(R.id.drawerList);
        String[] titles = {"Next race", "Race list", "How to add the widget", "Rate the app"};
        int[] icons = {R.drawable.ic_history_grey600_48dp, R.drawable.ic_event_grey600_48dp,
                R.drawable.ic_info_outline_grey600_48dp, R.drawable.ic_star_rate_grey600_48dp};
        assertEquals(4, drawer.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // Binds the row outside layout, so every position can be read.
            android.view.View row = RaceScheduleListTest.row(drawer, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.listText)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.listIcon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void rowsOpenNextRaceRaceListAndHowTo() {
        // The assertions below expect this schedule to make the Miami GP the next race.
        TestSchedule.nextRace(5, 60, 120, 180, 240, 300);
        // Details of the first race already on top is reused (single top) for the next race.
        ActivityController<Details> shown = Robolectric.buildActivity(Details.class, DetailsTest.race(0)).setup();
        // Row 0 sends no extras, so Details picks the next race itself, and it sets only the
        // single-top flag.
        Intent next = choose(shown.get(), 0);
        assertNull(next.getExtras());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        // Delivers the intent to the existing Details instead of starting a new one.
        shown.newIntent(next);
        // Android relaunches with the intent set by setIntent; Robolectric with the controller's.
        ReflectionHelpers.setField(shown, "intent", shown.get().getIntent());
        // Runs pending main-thread work before the refreshed screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Details details = shown.get();
        assertEquals("Miami GP", DetailsTest.text(details, R.id.txMapName));

        assertEquals(RaceScheduleList.class.getName(), choose(details, 1).getComponent().getClassName());

        // The How-to intent is started by hand, since the shadow only records it.
        Intent howTo = choose(details, 2);
        HowToWidget howToScreen = Robolectric.buildActivity(HowToWidget.class, howTo).setup().get();
        assertEquals(howToScreen.getString(R.string.howto_text),
                ((TextView) howToScreen.findViewById(R.id.txHowTo)).getText().toString());
        assertEquals("How to add the widget", howToScreen.getSupportActionBar().getTitle().toString());
        // The How-to screen sets up its own drawer with the same four rows.
        assertEquals(4, ((RecyclerView) howToScreen.findViewById(R.id.drawerList)).getAdapter().getItemCount());
    }

    @Test
    public void rateRowOpensStoreOrFallsBackToWebPage() {
        RaceScheduleList activity = raceList();
        // By default the shadow accepts any start, so the store link itself is recorded.
        assertEquals("market://details?id=hu.mivebex.f1countdown", choose(activity, 3).getDataString());

        // Without a store app only a browser handles the link.
        String web = "http://play.google.com/store/apps/details?id=hu.mivebex.f1countdown";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // From here on, a start with no matching activity throws, so the store intent fails and
        // the screen falls back to the registered web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(web, choose(activity, 3).getDataString());
    }

    @Test
    public void drawerOpensByItselfUntilUsed() {
        RaceScheduleList first = raceList();
        DrawerLayout drawer = first.findViewById(R.id.racelist_drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The second list below remembers that a row was used, so its drawer stays closed.
        choose(first, 1);

        DrawerLayout again = raceList().findViewById(R.id.racelist_drawer_layout);
        assertFalse(again.isDrawerOpen(GravityCompat.START));
    }
}
