/*
 * Checks the race list screen under Robolectric: the row texts and the highlight around the next
 * race, and that tapping a row opens Details with its position. It also checks that the refresh
 * menu item and a swipe rebuild the rows for a changed schedule. Finally it checks that the
 * what's-new dialog shows on each launch until its tick box is set and confirmed. The row and tap
 * helpers are also used by the drawer and configuration tests.
 */
package hu.mivebex.f1countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RaceScheduleListTest {
    /**
     * Minutes in a day, since schedule offsets here are in minutes.
     */
    private static final long DAY = 24 * 60;

    @After
    public void tearDown() {
        TestSchedule.restore();
    }

    /**
     * Creates and binds a holder directly, so a row can be read whether or not it is laid out on
     * screen.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowPastNextAndLaterRaces() {
        // 2 * 1440 + 5 * 60 + 30 = 3210 minutes, which must read "2 days 5 hours 30 mins".
        long race = 2 * DAY + 5 * 60 + 30;
        // The assertions treat the first argument as the position of the next race and the last as
        // the minutes until its race start.
        TestSchedule.nextRace(1, race - 60, race - 30, race - 20, race - 10, race);
        RaceScheduleList activity = Robolectric.buildActivity(RaceScheduleList.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.raceListRV);

        assertEquals(24, list.getAdapter().getItemCount());
        View past = row(list, 0);
        // A race already run shows "-" instead of a counter.
        assertEquals("-", text(past, R.id.raceCounter));
        View next = row(list, 1);
        assertEquals("Chinese GP", text(next, R.id.raceName));
        assertEquals("Shanghai", text(next, R.id.locationName));
        assertEquals("Shanghai International Circuit", text(next, R.id.circuitName));
        assertEquals("2 days 5 hours 30 mins", text(next, R.id.raceCounter));
        assertEquals(activity.getColor(R.color.raceRowColorActual),
                ((ColorDrawable) next.findViewById(R.id.raceListRowView).getBackground()).getColor());
        assertEquals("9 days", text(row(list, 2), R.id.raceCounter));
    }

    static void tap(RecyclerView list, int position) {
        // Idling lays out the list so its children exist; getChildAt expects an unscrolled list,
        // where child index equals position.
        shadowOf(Looper.getMainLooper()).idle();
        View child = list.getChildAt(position);
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        // A down and an up at the same point form the single tap that RecyclerItemClickListener
        // reports.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnRowOpensDetailsOfThatRace() {
        RaceScheduleList activity = Robolectric.buildActivity(RaceScheduleList.class).setup().get();
        tap(activity.findViewById(R.id.raceListRV), 1);

        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Details.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("pos", -1));
    }

    @Test
    public void refreshAndSwipeRebuildTheRows() throws Exception {
        TestSchedule.nextRace(1, 10, 20, 30, 40, 50);
        RaceScheduleList activity = Robolectric.buildActivity(RaceScheduleList.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.raceListRV);
        assertEquals("-", text(row(list, 0), R.id.raceCounter));

        TestSchedule.nextRace(2, 10, 20, 30, 40, 50);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals("-", text(row(list, 1), R.id.raceCounter));
        // trim ignores whitespace around the counter text.
        assertEquals("50 mins", text(row(list, 2), R.id.raceCounter).trim());

        TestSchedule.nextRace(3, 10, 20, 30, 40, 50);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.raceListSwipe);
        swipe.setRefreshing(true);
        // The refresh listener is taken from the private mListener field and called as a pull-down
        // would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("-", text(row(list, 2), R.id.raceCounter));
        assertEquals("50 mins", text(row(list, 3), R.id.raceCounter).trim());
        // The activity must end the refreshing indicator itself.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void whatsNewShowsUntilTickedAndConfirmed() {
        Robolectric.buildActivity(RaceScheduleList.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming with the box unticked stores nothing, so the next launch shows the dialog
        // again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Clears the recorded dialog so the check sees only this launch.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(RaceScheduleList.class).setup();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.chbDontShow)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored version code is what keeps the third launch from showing the dialog.
        assertEquals(1, RuntimeEnvironment.getApplication()
                .getSharedPreferences("F1WIDGET", 0).getInt("LastVersionCode", 0));

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(RaceScheduleList.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
