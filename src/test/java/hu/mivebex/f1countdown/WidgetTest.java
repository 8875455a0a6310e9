/*
 * Robolectric tests that put the three widget sizes on a host, set them up through the
 * Configuration screen and check what the drawn views, started activities and posted notifications
 * show. Each test that needs a coming race first writes a race table with TestSchedule.nextRace,
 * giving minute offsets so the expected countdown text is known exactly. The widget refreshes on a
 * fired alarm, a time-changed broadcast or the FORCE_WIDGET_UPDATE broadcast, and the main looper
 * is idled before the views are read.
 */
package hu.mivebex.f1countdown;

import static hu.mivebex.f1countdown.ConfigurationTest.check;
import static hu.mivebex.f1countdown.ConfigurationTest.configure;
import static hu.mivebex.f1countdown.ConfigurationTest.host;
import static hu.mivebex.f1countdown.ConfigurationTest.pick;
import static hu.mivebex.f1countdown.ConfigurationTest.save;
import static hu.mivebex.f1countdown.RaceScheduleListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Minutes in one day (1440), because nextRace takes its session times in minutes.
     */
    private static final long DAY = 24 * 60;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // f1RaceDates is static, so a table set by one test would otherwise stay in place for the
        // next test.
        TestSchedule.restore();
    }

    /** Places a widget on the host and saves its settings through Configuration. */
    static int place(Class<? extends WidgetProvider> provider, int layout, Consumer<Configuration> settings) {
        // The order matters: the widget exists first, its Configuration screen is opened for that
        // id, the settings are applied, and only then saved, which is when the widget is first
        // drawn.
        int id = host().createWidget(provider, layout);
        Configuration screen = configure(id);
        settings.accept(screen);
        save(screen);
        // The id is returned so callers can fetch the widget's view or compare it with an intent
        // extra.
        return id;
    }

    static void mode(Configuration screen, int button) {
        ((RadioGroup) screen.findViewById(R.id.rgMode)).check(button);
    }

    /** Sends a broadcast and lets the receivers run. */
    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are queued on the main looper, so receivers have not run until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int imageOf(View widget, int id) {
        // Gives the resource id the drawable was loaded from, so the test can compare it with
        // R.drawable constants.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachSizeShowsTimeLeftToRaceAndNextSession() {
        // The race is 3*1440 + 240 + 5 = 4565 minutes ahead; the three sessions before it are 300,
        // 200 and 100 minutes earlier, and P1 is 1440 + 120 + 3 = 1563 minutes ahead.
        long race = 3 * DAY + 4 * 60 + 5;
        TestSchedule.nextRace(2, DAY + 2 * 60 + 3, race - 300, race - 200, race - 100, race);
        View small = host().getViewFor(place(WidgetProvider2x1.class, R.layout.widget_2x1, s -> { }));
        View wide = host().getViewFor(place(WidgetProvider4x1.class, R.layout.widget_4x1, s -> { }));
        View large = host().getViewFor(place(WidgetProvider4x2.class, R.layout.widget_4x2, s -> { }));

        assertEquals("Japanese GP", text(small, R.id.txMapName));
        // The small widget uses the short form, with hours and minutes joined by a colon and the
        // minutes not zero-padded (4:5), while the wider sizes write the units out.
        assertEquals("Race:  3 days 4:5", text(small, R.id.txRaceRemainTime));
        assertEquals("P1:  1 day 2:3", text(small, R.id.txOtherRemainTime));
        assertEquals(R.drawable.flag_japan, imageOf(small, R.id.imgFlag));
        for (View widget : new View[]{wide, large}) {
            assertEquals("Japanese GP", text(widget, R.id.txMapName));
            assertEquals("(Suzuka)", text(widget, R.id.txLocation));
            assertEquals("Race:  3 days 4 hours 5 mins", text(widget, R.id.txRaceRemainTime));
            assertEquals("Practice 1:  1 day 2 hours 3 mins", text(widget, R.id.txOtherRemainTime));
            assertEquals(R.drawable.map_suzuka_small, imageOf(widget, R.id.imgMap));
        }
        assertEquals("Suzuka Circuit", text(large, R.id.txCircuitName));
    }

    @Test
    public void dateModeShowsTheDatesOfRaceAndNextSession() {
        // Race index 2 is Japanese GP, as the first test checks.
        TestSchedule.nextRace(2, 60, 120, 180, 240, 300);
        View widget = host().getViewFor(place(WidgetProvider4x1.class, R.layout.widget_4x1,
                s -> mode(s, R.id.rbModeDate)));
        String[] dates = WidgetProvider.f1RaceDates[2];
        // The expected text is built with Utils.localeDateTime from the same table string, so the
        // check does not depend on the device's date format.
        assertEquals("Race:  " + Utils.localeDateTime(dates[4], app), text(widget, R.id.txRaceRemainTime));
        assertEquals("Practice 1:  " + Utils.localeDateTime(dates[0], app), text(widget, R.id.txOtherRemainTime));
    }

    @Test
    public void nextSessionSkipsSwitchedOffPracticesAndStopsAtQualifying() {
        // China is a sprint weekend.
        TestSchedule.nextRace(1, 60, 120, 180, 240, 300);
        // With P1 and P2 off, the next session shown is index 2 at 180 minutes. This is a sprint
        // weekend, so it is labelled Sprint, and with zero minutes the text reads exactly 3 hours.
        View widget = host().getViewFor(place(WidgetProvider4x1.class, R.layout.widget_4x1, s -> {
            check(s, R.id.chbP1, false);
            check(s, R.id.chbP2, false);
        }));
        assertEquals("Sprint:   3 hours ", text(widget, R.id.txOtherRemainTime));

        // Every session before the race is now past, qualifying by 10 minutes, and the race is 300
        // minutes ahead. The other-session line shows qualifying with a dash instead of moving on
        // to the race.
        TestSchedule.nextRace(1, -300, -200, -100, -10, 300);
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("Qualifying:  -", text(widget, R.id.txOtherRemainTime));
    }

    @Test
    public void seasonOverShowsThePlaceholder() {
        // No nextRace call is made here, so the shipped table, which has no coming race, is used.
        View widget = host().getViewFor(place(WidgetProvider4x2.class, R.layout.widget_4x2, s -> { }));
        assertEquals("no next race date yet...", text(widget, R.id.txMapName));
        assertEquals("", text(widget, R.id.txLocation));
        assertEquals("", text(widget, R.id.txCircuitName));
        assertEquals(R.drawable.ic_launcher, imageOf(widget, R.id.imgFlag));
        assertEquals(R.drawable.empty, imageOf(widget, R.id.imgMap));
    }

    @Test
    public void backgroundFollowsColourAndStyle() {
        // Each row holds the colour position (1-based, hence c[0] - 1 for the spinner), the style
        // button, and the background drawable expected for that pair.
        int[][] cases = {{3, R.id.rbStyleTransp, R.drawable.shape_blue_transp},
                {6, R.id.rbStyleSolid, R.drawable.shape_black}, {1, R.id.rbStyleNone, R.drawable.shape_transp100}};
        for (int[] c : cases) {
            View widget = host().getViewFor(place(WidgetProvider2x1.class, R.layout.widget_2x1, s -> {
                ((Spinner) s.findViewById(R.id.spColor)).setSelection(c[0] - 1);
                ((RadioGroup) s.findViewById(R.id.rgStyle)).check(c[1]);
            }));
            // Each loop places a new widget, so the three cases do not share a view.
            assertEquals(c[2], shadowOf(widget.findViewById(R.id.layoutWidget).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void tapsOpenDetailsAndTheWidgetsConfiguration() {
        TestSchedule.nextRace(2, 60, 120, 180, 240, 300);
        int id = place(WidgetProvider4x1.class, R.layout.widget_4x1, s -> { });
        View widget = host().getViewFor(id);

        // A tap on the widget body opens Details.
        widget.findViewById(R.id.layoutWidget).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());

        widget.findViewById(R.id.imgFlag).performClick();
        Intent configuration = shadowOf(app).getNextStartedActivity();
        assertEquals(Configuration.class.getName(), configuration.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check; the extra tells Configuration
        // which widget to edit.
        assertEquals(id, configuration.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void enabledWidgetRefreshesEveryMinuteAndOnBroadcasts() {
        TestSchedule.nextRace(1, 60, 120, 180, 240, 300);
        View widget = host().getViewFor(place(WidgetProvider2x1.class, R.layout.widget_2x1, s -> { }));
        // The enabled broadcast is handed straight to onReceive, which should schedule the refresh
        // alarm: RTC, which does not wake the device, repeating every 60000 ms.
        new WidgetProvider2x1().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(60000, alarm.interval);

        // Each step moves the next race to a later row, so a new title proves a refresh happened:
        // alarm gives Japanese GP, time change gives Bahrain GP, forced update gives Saudi Arabian
        // GP.
        TestSchedule.nextRace(2, 60, 120, 180, 240, 300);
        alarms.fireAlarm(alarm);
        // Firing the alarm only queues its broadcast; idling the looper delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Japanese GP", text(widget, R.id.txMapName));

        TestSchedule.nextRace(3, 60, 120, 180, 240, 300);
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("Bahrain GP", text(widget, R.id.txMapName));

        TestSchedule.nextRace(4, 60, 120, 180, 240, 300);
        // setPackage makes the broadcast explicit for this app's package.
        broadcast(new Intent(WidgetProvider.FORCE_WIDGET_UPDATE).setPackage(app.getPackageName()));
        assertEquals("Saudi Arabian GP", text(widget, R.id.txMapName));
    }

    @Test
    public void remindersNotifyInsideTheirMinuteWindowOnly() {
        // Qualifying is 1 h 30 min away (inside its window), the race 2 h 10 min (outside).
        TestSchedule.nextRace(3, -3000, -2000, -1000, 90, 130);
        // The qualifying reminder is set to 1 h 30 min (90 minutes), which matches qualifying at
        // 90. The race reminder is set to 1 h 0 min (60 minutes), which does not match the race at
        // 130, so only one notification is posted.
        int id = place(WidgetProvider2x1.class, R.layout.widget_2x1, s -> {
            check(s, R.id.chbQualReminder, true);
            pick(s, R.id.npQualHours, 1);
            pick(s, R.id.npQualMins, 30);
            check(s, R.id.chbRaceReminder, true);
            pick(s, R.id.npRaceHours, 1);
            pick(s, R.id.npRaceMins, 0);
        });
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Bahrain GP", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Qualifying: " + Utils.localeDateTime(WidgetProvider.f1RaceDates[3][3], app),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // No sound was chosen for this widget yet, so the channel falls back to the system default
        // notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel(notification.getChannelId()).getSound());

        // An hour later the race reminder's window comes, with the chosen sound.
        manager.cancelAll();
        // Qualifying is now 30 minutes ahead, off its 90-minute reminder. The race is 60 minutes
        // ahead, on its 1 h 0 min reminder.
        TestSchedule.nextRace(3, -3000, -2000, -1000, 30, 60);
        // The sound preference is keyed by the widget id. commit() writes it synchronously, so it
        // is stored before the broadcast triggers the reminder check.
        app.getSharedPreferences(WidgetProvider.PREF_NAME, 0).edit()
                .putString(WidgetProvider.PREF_REMINDER_SOUND + id, "content://media/internal/audio/media/7").commit();
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Race: " + Utils.localeDateTime(WidgetProvider.f1RaceDates[3][4], app),
                posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("content://media/internal/audio/media/7",
                manager.getNotificationChannel(posted.get(0).getChannelId()).getSound().toString());
    }
}
