package hu.mivebex.f1countdown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RaceScheduleListTest {
    private static final long DAY = 24 * 60;

    @After
    public void tearDown() {
        TestSchedule.restore();
    }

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
        long race = 2 * DAY + 5 * 60 + 30;
        TestSchedule.nextRace(1, race - 60, race - 30, race - 20, race - 10, race);
        RaceScheduleList activity = Robolectric.buildActivity(RaceScheduleList.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.raceListRV);

        assertEquals(24, list.getAdapter().getItemCount());
        View past = row(list, 0);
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
}
