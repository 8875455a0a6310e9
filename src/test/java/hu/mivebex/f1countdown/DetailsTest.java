/*
 * Opens the Details screen under Robolectric with a "pos" extra naming a race of the season, and
 * checks the texts and map it shows. A normal weekend lists three practice sessions and the
 * circuit facts, and a sprint weekend relabels the second and third sessions. Without the extra,
 * the last race of the season appears.
 */
package hu.mivebex.f1countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    static Details open(Intent intent) {
        return Robolectric.buildActivity(Details.class, intent).setup().get();
    }

    static String text(Details details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Builds the intent a race-list row sends, with the race's position in the "pos" extra.
     */
    static Intent race(int pos) {
        return new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("pos", pos);
    }

    @Test
    public void normalWeekendShowsPracticeSessionsAndCircuitFacts() {
        Details details = open(race(0));
        assertEquals("Australian GP", text(details, R.id.txMapName));
        assertEquals("Melbourne", text(details, R.id.txLocation));
        assertEquals("Melbourne Grand Prix Circuit", text(details, R.id.txCircuit));
        assertTrue(text(details, R.id.txP1date).startsWith("Practice 1: "));
        assertTrue(text(details, R.id.txP2date).startsWith("Practice 2: "));
        assertTrue(text(details, R.id.txP3date).startsWith("Practice 3: "));
        assertTrue(text(details, R.id.txQualifying).startsWith("Qualifying: "));
        // Formats the expected race time with Utils.localeDateTime instead of fixing its text, so
        // the test does not hard-code a date format.
        assertEquals("Race: " + Utils.localeDateTime("2025.03.16 4:00", details), text(details, R.id.txRacedate));
        assertEquals("Length: 5,28 km", text(details, R.id.txLength));
        assertEquals("Race distance: 306,12 km", text(details, R.id.txDistance));
        assertEquals("Turns: 14", text(details, R.id.txTurns));
        assertEquals("Laps: 58", text(details, R.id.txLaps));
        assertEquals("First race: 1996", text(details, R.id.txFirstDate));
        assertEquals("Lap record: 1:19.813 Charles Leclerc (2024)", text(details, R.id.txLapRecord));
        // getCreatedFromResId tells which drawable resource the map image was loaded from.
        assertEquals(R.drawable.map_melbourne,
                shadowOf(((ImageView) details.findViewById(R.id.imgMap)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sprintWeekendShowsSprintSessions() {
        Details details = open(race(1));
        assertEquals("Chinese GP", text(details, R.id.txMapName));
        assertTrue(text(details, R.id.txP1date).startsWith("Practice 1: "));
        // On a sprint weekend the second and third slots hold sprint qualifying and the sprint.
        assertTrue(text(details, R.id.txP2date).startsWith("Sprint qualifying: "));
        assertTrue(text(details, R.id.txP3date).startsWith("Sprint: "));
    }

    @Test
    public void withoutExtrasAfterTheSeasonShowsTheLastRace() {
        // There is no "pos" extra and no schedule override here, and the test expects the season's
        // last race.
        Details details = open(new Intent(RuntimeEnvironment.getApplication(), Details.class));
        assertEquals("Abu Dhabi GP", text(details, R.id.txMapName));
    }
}
