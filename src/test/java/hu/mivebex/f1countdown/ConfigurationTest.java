/*
 * Drives Configuration under Robolectric against widgets created on a shadow AppWidgetManager. One
 * test sets every control, picks a sound through a faked picker result and saves. It then checks
 * each stored preference, the OK result with the widget id and the widget's freshly drawn views.
 * The other tests check that stored values come back on reopening, that backing out stores nothing
 * and cancels, and that a launch without an id closes at once. tearDown resets any schedule a test
 * set with TestSchedule.nextRace.
 */
package hu.mivebex.f1countdown;

import static hu.mivebex.f1countdown.RaceScheduleListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @After
    public void tearDown() {
        TestSchedule.restore();
    }

    /**
     * Shadow of the app's widget manager, used both to create widget ids and to read the views a
     * provider last drew for one.
     */
    static ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * The same preference file that Configuration reads and writes.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(WidgetProvider.PREF_NAME, 0);
    }

    /** Opens the screen the way the launcher does when a widget is placed. */
    static Configuration configure(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), Configuration.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup runs onCreate through onResume, so the controls already hold the stored or default
        // values.
        return Robolectric.buildActivity(Configuration.class, intent).setup().get();
    }

    /**
     * Sets the view directly, without a click, which is enough because save reads isChecked.
     */
    static void check(Activity screen, int id, boolean checked) {
        ((CheckBox) screen.findViewById(id)).setChecked(checked);
    }

    static void pick(Activity screen, int id, int value) {
        ((NumberPicker) screen.findViewById(id)).setValue(value);
    }

    /**
     * Idling the main looper lets posted work, such as delivery of the update broadcast, run
     * before the assertions.
     */
    static void save(Activity screen) {
        screen.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savingStoresEveryValueAndUpdatesTheWidgetAtOnce() {
        TestSchedule.nextRace(2, 60, 120, 180, 240, 300);
        int id = host().createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);
        Configuration screen = configure(id);
        ((RadioGroup) screen.findViewById(R.id.rgMode)).check(R.id.rbModeDate);
        ((Spinner) screen.findViewById(R.id.spColor)).setSelection(2);
        ((RadioGroup) screen.findViewById(R.id.rgStyle)).check(R.id.rbStyleTransp);
        check(screen, R.id.chbP1, false);
        check(screen, R.id.chbShowMap, false);
        check(screen, R.id.chbQualReminder, true);
        pick(screen, R.id.npQualHours, 2);
        pick(screen, R.id.npQualMins, 15);
        check(screen, R.id.chbRaceReminder, true);
        // Zero hours checks that a real 0 is stored; its assertion uses -1 as the default so that
        // a missing key cannot pass.
        pick(screen, R.id.npRaceHours, 0);
        pick(screen, R.id.npRaceMins, 45);
        // The button starts the ringtone picker for a result, and receiveResult then hands the
        // picked URI to onActivityResult as the picker would.
        screen.findViewById(R.id.btnSound).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
        save(screen);

        SharedPreferences prefs = prefs();
        // Each default passed to getInt or getBoolean differs from the expected value, so any key
        // that was not written fails the test.
        assertEquals(2, prefs.getInt(WidgetProvider.PREF_WIDGET_MODE + id, 0));
        assertEquals(3, prefs.getInt(WidgetProvider.PREF_WIDGET_COLOR + id, 0));
        assertEquals(2, prefs.getInt(WidgetProvider.PREF_WIDGET_STYLE + id, 0));
        assertFalse(prefs.getBoolean(WidgetProvider.PREF_COUNTER_P1 + id, true));
        assertTrue(prefs.getBoolean(WidgetProvider.PREF_COUNTER_P2 + id, false));
        assertTrue(prefs.getBoolean(WidgetProvider.PREF_COUNTER_P3 + id, false));
        assertFalse(prefs.getBoolean(WidgetProvider.PREF_SHOW_MAP + id, true));
        assertTrue(prefs.getBoolean(WidgetProvider.PREF_QUAL_REMINDER + id, false));
        assertEquals(2, prefs.getInt(WidgetProvider.PREF_QUAL_REMINDER_TIME + id, 0));
        assertEquals(15, prefs.getInt(WidgetProvider.PREF_QUAL_REMINDER_MIN + id, 0));
        assertTrue(prefs.getBoolean(WidgetProvider.PREF_RACE_REMINDER + id, false));
        assertEquals(0, prefs.getInt(WidgetProvider.PREF_RACE_REMINDER_TIME + id, -1));
        assertEquals(45, prefs.getInt(WidgetProvider.PREF_RACE_REMINDER_MIN + id, 0));
        assertEquals("content://media/internal/audio/media/7", prefs.getString(WidgetProvider.PREF_REMINDER_SOUND + id, ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());

        // The widget already shows the race set by nextRace, which proves the broadcast updated it
        // before the test went on.
        View widget = host().getViewFor(id);
        assertEquals("Japanese GP", text(widget, R.id.txMapName));
        assertEquals("Suzuka Circuit", text(widget, R.id.txCircuitName));
    }

    @Test
    public void reopenedScreenShowsTheStoredValues() {
        int id = host().createWidget(WidgetProvider2x1.class, R.layout.widget_2x1);
        // Only some keys are seeded. P1 and the qualifying reminder stay unset and must come up
        // with their defaults, checked and unchecked.
        prefs().edit().putInt(WidgetProvider.PREF_WIDGET_MODE + id, 2).putInt(WidgetProvider.PREF_WIDGET_COLOR + id, 5)
                .putInt(WidgetProvider.PREF_WIDGET_STYLE + id, 3).putBoolean(WidgetProvider.PREF_COUNTER_P3 + id, false)
                .putBoolean(WidgetProvider.PREF_RACE_REMINDER + id, true).putInt(WidgetProvider.PREF_RACE_REMINDER_TIME + id, 3)
                .putInt(WidgetProvider.PREF_RACE_REMINDER_MIN + id, 20)
                .putString(WidgetProvider.PREF_REMINDER_SOUND + id, "content://media/internal/audio/media/9").commit();

        Configuration screen = configure(id);
        assertEquals(R.id.rbModeDate, ((RadioGroup) screen.findViewById(R.id.rgMode)).getCheckedRadioButtonId());
        // Stored color 5 selects spinner position 4, whose entry is "yellow".
        assertEquals("yellow", ((Spinner) screen.findViewById(R.id.spColor)).getSelectedItem());
        assertEquals(R.id.rbStyleNone, ((RadioGroup) screen.findViewById(R.id.rgStyle)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) screen.findViewById(R.id.chbP1)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.chbP3)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.chbQualReminder)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.chbRaceReminder)).isChecked());
        assertEquals(3, ((NumberPicker) screen.findViewById(R.id.npRaceHours)).getValue());
        assertEquals(20, ((NumberPicker) screen.findViewById(R.id.npRaceMins)).getValue());
        // A stored sound is shown as its raw URI text.
        assertEquals("content://media/internal/audio/media/9", ((Button) screen.findViewById(R.id.btnSound)).getText().toString());
    }

    @Test
    public void leavingWithoutSavingStoresNothingAndCancels() {
        int id = host().createWidget(WidgetProvider4x1.class, R.layout.widget_4x1);
        Configuration screen = configure(id);
        // With nothing stored, the first mode button is checked.
        assertEquals(R.id.rbModeTime, ((RadioGroup) screen.findViewById(R.id.rgMode)).getCheckedRadioButtonId());
        check(screen, R.id.chbP1, false);
        // Backing out must not run save, so the unticked P1 is never written.
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(prefs().contains(WidgetProvider.PREF_WIDGET_MODE + id));
        assertFalse(prefs().contains(WidgetProvider.PREF_COUNTER_P1 + id));
    }

    @Test
    public void withoutWidgetIdClosesAtOnce() {
        // No intent extras means no widget id.
        Configuration screen = Robolectric.buildActivity(Configuration.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
