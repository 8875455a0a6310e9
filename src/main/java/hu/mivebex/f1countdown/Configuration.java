/*
 * Lets the user set up one home-screen widget. onCreate reads the widget id from the launching
 * intent and fills each control from the shared preference file, using keys made of a
 * WidgetProvider.PREF_ constant plus that id; it then wires the sound and save buttons. The sound
 * button opens the system ringtone picker, and onActivityResult keeps the chosen URI in
 * reminderSound. save writes every control back under the same keys, broadcasts
 * WidgetProvider.FORCE_WIDGET_UPDATE to this package and returns RESULT_OK with the id; leaving
 * any other way keeps RESULT_CANCELED.
 */
package hu.mivebex.f1countdown;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The widget's configure activity. It shows the settings stored for one widget id under the
 * WidgetProvider.PREF_... keys (or the defaults that updateWidget uses), stores them on save and
 * has that widget updated at once.
 */
public class Configuration extends AppCompatActivity {
    /**
     * Request code that ties the ringtone picker's result back to onActivityResult.
     */
    private static final int PICK_SOUND = 1;
    // The position of a button in these arrays is the stored value less one.
    private static final int[] MODE_BUTTONS = {R.id.rbModeTime, R.id.rbModeDate};
    /**
     * For example, a stored style of 3 checks rbStyleNone, and a checked rbStyleTransp is saved as
     * 2.
     */
    private static final int[] STYLE_BUTTONS = {R.id.rbStyleSolid, R.id.rbStyleTransp, R.id.rbStyleNone};

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no id extra, and then onCreate
     * closes the screen before any view is built.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * URI text of the chosen notification sound. The empty text stands for the default sound, and
     * the picker's existing-URI extra turns it into null.
     */
    private String reminderSound;
    private RadioGroup modeGroup, styleGroup;
    private Spinner colorSpinner;
    private CheckBox p1, p2, p3, showMap, qualReminder, raceReminder;
    private NumberPicker qualHours, qualMins, raceHours, raceMins;
    private Button soundButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving without saving cancels the widget.
        setResult(RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without an id there is nothing to configure, so the cancelled result set above stands
        // and no layout is loaded.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        setContentView(R.layout.configuration);
        // Final because the save listener below captures it.
        final SharedPreferences prefs = getSharedPreferences(WidgetProvider.PREF_NAME, Context.MODE_PRIVATE);

        modeGroup = findViewById(R.id.rgMode);
        // Stored values are 1-based, so the default 1 checks the first button (time mode); the
        // stored value must stay within 1..2 for this lookup.
        modeGroup.check(MODE_BUTTONS[prefs.getInt(WidgetProvider.PREF_WIDGET_MODE + widgetId, 1) - 1]);
        colorSpinner = findViewById(R.id.spColor);
        colorSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, WidgetProvider.widgetColors));
        // Spinner positions are 0-based, so stored color 1 selects the first entry of
        // widgetColors.
        colorSpinner.setSelection(prefs.getInt(WidgetProvider.PREF_WIDGET_COLOR + widgetId, 1) - 1);
        styleGroup = findViewById(R.id.rgStyle);
        styleGroup.check(STYLE_BUTTONS[prefs.getInt(WidgetProvider.PREF_WIDGET_STYLE + widgetId, 1) - 1]);

        // Counters and the map default to shown, and the two reminders further down default to
        // off.
        p1 = checkBox(R.id.chbP1, prefs.getBoolean(WidgetProvider.PREF_COUNTER_P1 + widgetId, true));
        p2 = checkBox(R.id.chbP2, prefs.getBoolean(WidgetProvider.PREF_COUNTER_P2 + widgetId, true));
        p3 = checkBox(R.id.chbP3, prefs.getBoolean(WidgetProvider.PREF_COUNTER_P3 + widgetId, true));
        showMap = checkBox(R.id.chbShowMap, prefs.getBoolean(WidgetProvider.PREF_SHOW_MAP + widgetId, true));
        qualReminder = checkBox(R.id.chbQualReminder, prefs.getBoolean(WidgetProvider.PREF_QUAL_REMINDER + widgetId, false));
        // Hours run 0..72 and minutes 0..59, and unset times default to 1 and 0.
        qualHours = picker(R.id.npQualHours, 72, prefs.getInt(WidgetProvider.PREF_QUAL_REMINDER_TIME + widgetId, 1));
        qualMins = picker(R.id.npQualMins, 59, prefs.getInt(WidgetProvider.PREF_QUAL_REMINDER_MIN + widgetId, 0));
        raceReminder = checkBox(R.id.chbRaceReminder, prefs.getBoolean(WidgetProvider.PREF_RACE_REMINDER + widgetId, false));
        raceHours = picker(R.id.npRaceHours, 72, prefs.getInt(WidgetProvider.PREF_RACE_REMINDER_TIME + widgetId, 1));
        raceMins = picker(R.id.npRaceMins, 59, prefs.getInt(WidgetProvider.PREF_RACE_REMINDER_MIN + widgetId, 0));

        reminderSound = prefs.getString(WidgetProvider.PREF_REMINDER_SOUND + widgetId, "");
        soundButton = findViewById(R.id.btnSound);
        showSound();
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a notification sound with no silent entry; the result returns through
                // onActivityResult under PICK_SOUND.
                Intent pick = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                pick.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                pick.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                pick.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, reminderSound.equals("") ? null : Uri.parse(reminderSound));
                startActivityForResult(pick, PICK_SOUND);
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(prefs);
            }
        });
    }

    /**
     * Finds a check box and sets its stored state in one step.
     */
    private CheckBox checkBox(int id, boolean checked) {
        CheckBox box = findViewById(id);
        box.setChecked(checked);
        return box;
    }

    /**
     * Sets the range before the value, because NumberPicker keeps its value inside its current
     * bounds and would otherwise pull a stored value down to its initial range.
     */
    private NumberPicker picker(int id, int max, int value) {
        NumberPicker picker = findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    /**
     * Turns a checked button id back into its 1-based stored value: rbStyleTransp at index 1 gives
     * 2. An id not in the array, such as -1 when nothing is checked, falls back to 1.
     */
    private static int valueOf(int[] buttons, int checkedId) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == checkedId) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Shows the raw URI text, or the default label while reminderSound is empty.
     */
    private void showSound() {
        soundButton.setText(reminderSound.equals("") ? getString(R.string.conf_sound_default) : reminderSound);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker or a missing intent keep the previous sound.
        if (requestCode == PICK_SOUND && resultCode == RESULT_OK && data != null) {
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // No pick means the default sound, stored as an empty text.
            reminderSound = picked == null ? "" : picked.toString();
            showSound();
        }
    }

    /**
     * Each boolean, picker value and 1-based choice is written under the same key onCreate read it
     * from, so reopening the screen shows exactly what was saved.
     */
    private void save(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(WidgetProvider.PREF_WIDGET_MODE + widgetId, valueOf(MODE_BUTTONS, modeGroup.getCheckedRadioButtonId()));
        // Stores the position plus one, so the third color (position 2) is stored as 3.
        editor.putInt(WidgetProvider.PREF_WIDGET_COLOR + widgetId, colorSpinner.getSelectedItemPosition() + 1);
        editor.putInt(WidgetProvider.PREF_WIDGET_STYLE + widgetId, valueOf(STYLE_BUTTONS, styleGroup.getCheckedRadioButtonId()));
        editor.putBoolean(WidgetProvider.PREF_COUNTER_P1 + widgetId, p1.isChecked());
        editor.putBoolean(WidgetProvider.PREF_COUNTER_P2 + widgetId, p2.isChecked());
        editor.putBoolean(WidgetProvider.PREF_COUNTER_P3 + widgetId, p3.isChecked());
        editor.putBoolean(WidgetProvider.PREF_SHOW_MAP + widgetId, showMap.isChecked());
        editor.putBoolean(WidgetProvider.PREF_QUAL_REMINDER + widgetId, qualReminder.isChecked());
        editor.putInt(WidgetProvider.PREF_QUAL_REMINDER_TIME + widgetId, qualHours.getValue());
        editor.putInt(WidgetProvider.PREF_QUAL_REMINDER_MIN + widgetId, qualMins.getValue());
        editor.putBoolean(WidgetProvider.PREF_RACE_REMINDER + widgetId, raceReminder.isChecked());
        editor.putInt(WidgetProvider.PREF_RACE_REMINDER_TIME + widgetId, raceHours.getValue());
        editor.putInt(WidgetProvider.PREF_RACE_REMINDER_MIN + widgetId, raceMins.getValue());
        editor.putString(WidgetProvider.PREF_REMINDER_SOUND + widgetId, reminderSound);
        // commit writes synchronously, so the values are stored before the update broadcast below
        // goes out.
        editor.commit();

        // The providers' onReceive updates their widgets on this action.
        Intent update = new Intent(WidgetProvider.FORCE_WIDGET_UPDATE);
        // Limits the broadcast to receivers in this app.
        update.setPackage(getPackageName());
        sendBroadcast(update);

        // RESULT_OK with the same id tells the host to keep the new widget.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, result);
        finish();
    }
}
