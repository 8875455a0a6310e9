package hu.mivebex.f1countdown;

import java.util.Date;
import java.util.TimeZone;

/**
 * Puts a next race into the race table for a test (the shipped 2025 table is all over) and puts
 * the shipped table back afterwards.
 */
final class TestSchedule {
    static final String[][] SHIPPED = WidgetProvider.f1RaceDates;

    private TestSchedule() {
    }

    /**
     * Races before next are a week or more over, race next has its five sessions the given
     * minutes ahead, later races follow a week apart. Each time is the given whole minutes plus
     * some seconds ahead, so a countdown shows those minutes exactly.
     */
    static void nextRace(int next, long... sessionMinutes) {
        // Waits out the last seconds of a minute, so that no minute ends before the test checks.
        while (System.currentTimeMillis() % 60000 > 40000) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        String[][] table = new String[SHIPPED.length][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new String[5];
            for (int k = 0; k < 5; k++) {
                table[i][k] = at(sessionMinutes[k] + (i - next) * 7L * 24 * 60);
            }
        }
        WidgetProvider.f1RaceDates = table;
    }

    static String at(long minutes) {
        WidgetProvider.dateFormat.setTimeZone(TimeZone.getDefault());
        return WidgetProvider.dateFormat.format(new Date(Utils.curToUTCDate().getTime() + (minutes + 1) * 60000));
    }

    static void restore() {
        WidgetProvider.f1RaceDates = SHIPPED;
    }
}
