/*
 * Draws a countdown home-screen widget for the next race weekend of the season, using the fixed
 * schedule, circuit and image tables held in this class. A per-provider repeating alarm, started
 * in onEnabled and cancelled in onDisabled, sends an update broadcast every minute; onReceive and
 * onUpdate then call updateWidget for each widget of the concrete subclass. updateWidget reads
 * that widget's settings from the shared preference file, picks the next round through
 * Utils.nextRaceNumber, finds the next session still to start, and fills the RemoteViews with
 * either remaining times or local start times. On the same pass it fires a qualifying or race
 * reminder through showNotification when the current minute falls in the configured reminder
 * window. Subclasses supply only the layout and the size string, which decides how much detail is
 * shown.
 */
package hu.mivebex.f1countdown;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class WidgetProvider extends AppWidgetProvider {
	
	/**
	 * Layout resource used to build the RemoteViews on every redraw; each subclass supplies the
	 * one for its widget size.
	 */
	protected abstract int ourLayout();
	
	public static final String LOG_TAG = "F1Widget";
	/**
	 * One minute in milliseconds (1000 * 60 = 60,000); DEFAULT_UPDATE_RATE uses it as the repeat
	 * interval of the clock alarm.
	 */
	public static final int TIME_UNIT = 1000 * 60;
	public static final int DEFAULT_UPDATE_RATE = TIME_UNIT;	//every minute
	
	public static String FORCE_WIDGET_UPDATE = "hu.mivebex.f1countdown.F1WIDGET_UPDATE";
	
	// - widget Mode: 0 if this widget id is not valid, 1: only remain time, 2: next race date, too
	public final static String PREF_NAME = "F1WIDGET";
	public final static String PREFG_LASTVERSIONCODE = "LastVersionCode";
	/**
	 * Each key that updateWidget reads is a prefix with the widget id appended, so widget 7's mode
	 * is stored under "KEY_WIDGET_MODE7" and every placed widget keeps its own settings in the one
	 * PREF_NAME file.
	 */
	public final static String PREF_WIDGET_MODE = "KEY_WIDGET_MODE";
	public final static String PREF_WIDGET_COLOR = "KEY_WIDGET_COLOR";
	public final static String PREF_WIDGET_STYLE = "KEY_WIDGET_STYLE";
	public final static String PREF_UPDATE_TIME = "KEY_UPDATE_TIME";
	public final static String PREF_COUNTER_P1 = "CounterP1-";
	public final static String PREF_COUNTER_P2 = "CounterP2-";
	public final static String PREF_COUNTER_P3 = "CounterP3-";
	public final static String PREF_QUAL_REMINDER = "QualReminder-";
	public final static String PREF_QUAL_REMINDER_TIME = "QualReminderTime-";
	public final static String PREF_QUAL_REMINDER_MIN = "QualReminderMin-";
	public final static String PREF_RACE_REMINDER = "RaceReminder-";
	public final static String PREF_RACE_REMINDER_TIME = "RaceReminderTime-";
	public final static String PREF_RACE_REMINDER_MIN = "RaceReminderMin-";
	public final static String PREF_REMINDER_SOUND = "ReminderSound-";
	public final static String PREF_SHOW_MAP = "ShowMap-";
	
	/**
	 * Session positions within a race weekend: column indices into each f1RaceDates row and row
	 * indices into each raceDateTypes group. The session search in updateWidget relies on these
	 * being in start order, with RACE_NUM last.
	 */
	public final static int	P1_NUM = 0;
	public final static int	P2_NUM = 1;
	public final static int	P3_NUM = 2;
	public final static int	QUAL_NUM = 3;
	public final static int	RACE_NUM = 4;

	/**
	 * Column indices into f1MapName rows; the raceDateType column holds "0" or "1" and is parsed
	 * to an int in updateWidget.
	 */
	public final static int mapDesc_cName = 2;
	public final static int mapDesc_location = 1;
	public final static int mapDesc_name = 0;
	public final static int mapDesc_length = 3;
	public final static int mapDesc_turns = 4;
	public final static int mapDesc_laps = 5;
	public final static int mapDesc_rdist = 6;
	public final static int mapDesc_firstrace = 7;
	public final static int mapDesc_laprec = 8;
	public final static int mapDesc_raceDateType = 9;
	
	/**
	 * Column indices into f1Maps rows: drawable of the circuit map, then of the flag.
	 */
	public final static int mapPic_map = 0;
	public final static int mapPic_flag = 1;
	
	/**
	 * Its pattern, "yyyy.MM.dd HH:mm", is the layout of the strings in f1RaceDates.
	 */
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	public final static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy. MMM dd. - HH:mm");
	public final static Date invalidDate = new Date(0);
	/**
	 * Two groups of session names, matching the 0 or 1 stored in the raceDateType column of
	 * f1MapName. Each group has five rows in P1_NUM..RACE_NUM order, and each row holds a full
	 * name and a short name.
	 */
	public static int[][][] raceDateTypes = {
		{
			{R.string.tx_practice_1, R.string.tx_practice_1_s},
			{R.string.tx_practice_2, R.string.tx_practice_2_s},
			{R.string.tx_practice_3, R.string.tx_practice_3_s},
			{R.string.tx_qualifying, R.string.tx_qualifying_s},
			{R.string.tx_race, R.string.tx_race_s}
		},
		{
			{R.string.tx_practice_1, R.string.tx_practice_1_s},
			{R.string.tx_sprint_qualifying, R.string.tx_sprint_qualifying_s},
			{R.string.tx_sprint, R.string.tx_sprint_s},
			{R.string.tx_qualifying, R.string.tx_qualifying_s},
			{R.string.tx_race, R.string.tx_race_s}
		}
	};

	/**
	 * One row per round in calendar order, each with five session start times in P1_NUM..RACE_NUM
	 * order. Row i must describe the same round as row i of f1MapName and f1Maps, because
	 * updateWidget indexes all three tables with the one nextRace value.
	 */
	public static String [][] f1RaceDates = {

			{"2025.03.14 01:30", "2025.03.14 05:00", "2025.03.15 01:30", "2025.03.15 05:00", "2025.03.16 4:00"},
			{"2025.03.21 03:30", "2025.03.21 07:30", "2025.03.22 03:00", "2025.03.22 07:00", "2025.03.23 07:00"},
			{"2025.04.04 02:30", "2025.04.04 06:00", "2025.04.05 02:30", "2025.04.05 06:00", "2025.04.06 05:00"},
			{"2025.04.11 11:30", "2025.04.11 15:00", "2025.04.12 12:30", "2025.04.12 16:00", "2025.04.13 15:00"},
			{"2025.04.18 13:30", "2025.04.18 17:00", "2025.04.19 13:30", "2025.04.19 17:00", "2025.04.20 17:00"},
			{"2025.05.02 16:30", "2025.05.02 20:30", "2025.05.03 16:00", "2025.05.03 20:00", "2025.05.04 20:00"},
			{"2025.05.16 11:30", "2025.05.16 15:00", "2025.05.17 10:30", "2025.05.17 14:00", "2025.05.18 13:00"},
			{"2025.05.23 11:30", "2025.05.23 15:00", "2025.05.24 10:30", "2025.05.24 14:00", "2025.05.25 13:00"},
			{"2025.05.30 11:30", "2025.05.30 15:00", "2025.05.31 10:30", "2025.05.31 14:00", "2025.06.01 13:00"},
			{"2025.06.13 17:30", "2025.06.13 21:00", "2025.06.14 16:30", "2025.06.14 20:00", "2025.06.15 18:00"},
			{"2025.06.27 11:30", "2025.06.27 15:00", "2025.06.28 10:30", "2025.06.28 14:00", "2025.06.29 13:00"},
			{"2025.07.04 11:30", "2025.07.04 15:00", "2025.07.05 10:30", "2025.07.05 14:00", "2025.07.06 14:00"},
			{"2025.07.25 10:30", "2025.07.25 14:30", "2025.07.26 10:00", "2025.07.26 14:00", "2025.07.27 13:00"},
			{"2025.08.01 11:30", "2025.08.01 15:00", "2025.08.02 10:30", "2025.08.02 14:00", "2025.08.03 13:00"},
			{"2025.08.29 10:30", "2025.08.29 14:00", "2025.08.30 09:30", "2025.08.30 13:00", "2025.08.31 13:00"},
			{"2025.09.05 11:30", "2025.09.05 15:00", "2025.09.06 10:30", "2025.09.06 14:00", "2025.09.07 13:00"},
			{"2025.09.19 08:30", "2025.09.19 12:00", "2025.09.20 08:30", "2025.09.20 12:00", "2025.09.21 11:00"},
			{"2025.10.03 09:30", "2025.10.03 13:00", "2025.10.04 09:30", "2025.10.04 13:00", "2025.10.05 12:00"},
			{"2025.10.17 17:30", "2025.10.17 21:30", "2025.10.18 17:00", "2025.10.18 21:00", "2025.10.19 19:00"},
			{"2025.10.24 18:30", "2025.10.24 22:00", "2025.10.25 17:30", "2025.10.25 21:00", "2025.10.26 20:00"},
			{"2025.11.07 14:30", "2025.11.07 18:30", "2025.11.08 14:00", "2025.11.08 18:00", "2025.11.09 17:00"},
			{"2025.11.21 00:30", "2025.11.21 04:00", "2025.11.22 00:30", "2025.11.22 04:00", "2025.11.23 04:00"},
			{"2025.11.28 13:30", "2025.11.28 17:30", "2025.11.29 14:00", "2025.11.29 18:00", "2025.11.30 16:00"},
			{"2025.12.05 09:30", "2025.12.05 13:00", "2025.12.06 10:30", "2025.12.06 14:00", "2025.12.07 13:00"}
	};
	
	//name, location, circuit name, length, turns, laps, races distance, first race, lap record, 'sprint'
	public static String[][] f1MapName = {

		{"Australian GP","Melbourne", "Melbourne Grand Prix Circuit", "5,28", "14", "58", "306,12", "1996", "1:19.813 Charles Leclerc (2024)", "0"}, //1			
		{"Chinese GP","Shanghai", "Shanghai International Circuit", "5,45", "16", "56", "305,26", "2004", "1:32.238 (Michael Schumacher, Ferrari, 2004)", "1"}, //2
		{"Japanese GP","Suzuka", "Suzuka Circuit", "5,81", "18", "53", "307,471", "1987", "1:30.983 (Lewis Hamilton, 2019)", "0"}, //3
		{"Bahrain GP","Sakhir", "Bahrain International Circuit", "5,41", "15", "57", "308,23", "2004", "1:31.447 (Pedro de la Rosa, 2005)", "0"}, //4
		{"Saudi Arabian GP","Jeddah", "Jeddah Street Circuit", "6,174", "27", "50", "308,45", "2021", "1:30.734 (Lewis Hamilton, 2021)", "0"}, //5
		{"Miami GP","Miami", "Miami International Autodrome", "5,41", "19", "57", "308,37", "2022", "1:29.708 Max Verstappen (2023)", "1"}, //6
		{"Emilia Romagna GP","Imola",  "Enzo e Dino Ferrari", "4,90", "21", "63", "309.0", "1980", "1:15.484 (Lewis Hamilton, 2020)", "0"}, //7
		{"Monaco GP", "Monte Carlo", "Circuit de Monaco", "3,34", "19", "78", "260,29", "1950", "1:12.909 (Lewis Hamilton, 2021)", "0"}, //8			
		{"Spanish GP", "Montmeló", "Circuit de Barcelona-Catalunya", "4,67", "16", "66", "308,42", "1991", "1:18.149 (Max Verstappen, 2021)", "0"}, //9
		{"Canadian GP", "Montréal", "Circuit Gilles Villeneuve", "4,36", "13", "70", "305,27", "1978", "1:13.078 (Valtteri Bottas, 2019)", "0"}, //10
		{"Austrian GP", "Spielberg","Red Bull Ring", "4,32", "10", "71", "306,45", "1970", "1:05.619 (Carlos Sainz, 2020)", "0"}, //11
		{"British GP", "Silverstone", "Silverstone Circuit", "5,89", "18", "52", "306,19", "1950", "1:27.097 (Max Verstappen, 2020)", "0"}, //12
		{"Belgian GP", "Stavelot", "Circuit de Spa-Francorchamps", "7,00", "20", "44", "308,18", "1950", "1:44.701 Sergio Perez (2024)", "1"}, //13
		{"Hungarian GP", "Mogyoród", "Hungaroring", "4,38", "14", "70", "306,63", "1986", "1:16.627 (Lewis Hamilton, 2020)", "0"}, //14
		{"Dutch GP", "Zandvoort", "Circuit Zandvoort", "4,25", "14", "72", "306,58", "1952", "1:11.097 (Lewis Hamilton, 2021)", "0"}, //15
		{"Italian GP", "Monza", "Monza Circuit", "5,79", "11", "53", "306,72", "1950", "1:21.046 (Rubens Barrichello, 2004)", "0"}, //16
		{"Azerbaijan GP", "Baku", "Baku City Circuit", "6,00", "20", "51", "306,05", "2016", "11:43.009 (Charles Leclerc, 2019)", "0"}, //17
		{"Singapore GP", "Singapore", "Marina Bay Street Circuit", "5,07", "23", "61", "308,70", "2008", "1:34.486 Daniel Ricciardo (2024)", "0"}, //18
		{"United States GP", "Austin, Texas", "Circuit of the Americas", "5,51", "20", "56", "308,40", "2012", "1:36.169 (Charles Leclerc, 2019)", "1"}, //19
		{"Mexico City GP", "Mexico City", "Autódromo Hermanos Rodríguez", "4,30", "17", "71", "305,354", "2015", "1:17.774 (Valtteri Bottas, 2021)", "0"}, //20
		{"São Paulo GP", "Sao Paulo", "Autódromo José Carlos Pace", "4,31", "15", "71", "305,91", "1940", "1:10.540 (Valtteri Bottas, 2018)", "1"}, //21
		{"Las Vegas GP", "Las Vegas, Nevada", "Las Vegas Street Circuit", "6,20", "17", "50", "309,95", "2023", "1:34.876 Lando Norris (2024)", "0"}, //22
		{"Qatar GP", "Qatar", "Losail International Circuit", "5,38", "16", "57", "306,66", "2021", "1:22.384 Lando Norris (2024)", "1"}, //23
		{"Abu Dhabi GP", "Abu Dhabi", "Yas Marina Circuit", "5,28", "16", "58", "306,18", "2009", "1:25.637 Kevin Magnussen (2024)", "0"} //24
	};
	
	/**
	 * Map and flag drawables per round, in the same row order as f1RaceDates. updateWidget shows
	 * the map through a "_small" variant looked up by resource name, so each map here needs a
	 * drawable with that suffix.
	 */
	public static int[][] f1Maps = {
		// Map, Flag
		{R.drawable.map_melbourne, R.drawable.flag_australia},
		{R.drawable.map_shanghai, R.drawable.flag_china},
		{R.drawable.map_suzuka, R.drawable.flag_japan},
		{R.drawable.map_sakhir, R.drawable.flag_bahrain},
		{R.drawable.map_jeddah_street, R.drawable.flag_saudiarabia},
		{R.drawable.map_miami, R.drawable.flag_usa},
		{R.drawable.map_dinoferrari, R.drawable.flag_italy},
		{R.drawable.map_montecarlo, R.drawable.flag_monaco},
		{R.drawable.map_barcelona, R.drawable.flag_spain},
		{R.drawable.map_montreal, R.drawable.flag_canada},
		{R.drawable.map_spielberg, R.drawable.flag_austria},
		{R.drawable.map_silverstone, R.drawable.flag_uk},
		{R.drawable.map_spa, R.drawable.flag_belgium},
		{R.drawable.map_mogyorod, R.drawable.flag_hungary},
		{R.drawable.map_zandvoort, R.drawable.flag_netherlands},
		{R.drawable.map_monza, R.drawable.flag_italy},
		{R.drawable.map_baku, R.drawable.flag_azerbaijan},
		{R.drawable.map_singapore, R.drawable.flag_singapore},
		{R.drawable.map_austin, R.drawable.flag_usa},
		{R.drawable.map_mexico, R.drawable.flag_mexico},	
		{R.drawable.map_sao_paulo, R.drawable.flag_brazil},
		{R.drawable.map_lasvegas, R.drawable.flag_usa},	
		{R.drawable.map_doha, R.drawable.flag_qatar},			
		{R.drawable.map_abu_dhabi, R.drawable.flag_uarab},
	};

	/**
	 * The stored color setting is a 1-based index into this array, so values 1 to 6 are valid; the
	 * default of 1 gives "red", and the chosen name builds the background shape resource name.
	 */
	public static String[]	widgetColors =  new String[]{"red", "green", "blue", "grey", "yellow", "black"};
	
	/**
	 * Size label of the concrete widget. updateWidget compares it only against "4x1" and "4x2":
	 * both get location, map and spelled-out times, only "4x2" also gets the circuit name, and any
	 * other value gets the compact layout.
	 */
	public abstract String getDefaultSize();
	public abstract String getLayoutName();
	
	/**
	 * Redraws every widget of this provider on a forced update, a framework or alarm update, an
	 * options change, or a time, date or time-zone change. The widget id in the extras is read,
	 * but the loop updates all ids, not just that one.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if (action.equals(FORCE_WIDGET_UPDATE) || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals(
				AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED) ||  action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)) {

			final Bundle extras = intent.getExtras();
			final int appWidgetId = extras!=null ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;
			Log.d(LOG_TAG, "onReceive - onReceive update...");

			// getClass() gives the runtime subclass, so a broadcast reaching one size's provider
			// redraws only that size's widgets.
			final ComponentName name = new ComponentName(context.getPackageName(), getClass().getName());
			final AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = manager.getAppWidgetIds(name);

			for (final int widgetId : appWidgetIds) {
				updateWidget(context, manager, widgetId);
			}
		}

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
		}
		// The base class is still called for every action, so the framework's lifecycle callbacks
		// (onEnabled, onDisabled, onUpdate and the rest) are still dispatched.
		super.onReceive(context, intent);
	}
	
	/**
	 * Receiver that redraws all widgets of the enclosing provider's class whatever action it gets,
	 * since it ignores the action it reads.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
	  @Override
	   public void onReceive(Context context, Intent intent)
	   {
	    String action = intent.getAction();

	   Log.d("onReceive", "received!");

	   ComponentName name = new ComponentName(context.getPackageName(), WidgetProvider.this.getClass().getName());
	   AppWidgetManager manager = AppWidgetManager.getInstance(context);
	   int[] appWidgetIds = manager.getAppWidgetIds(name);
 
	   for (final int widgetId : appWidgetIds) {
		   updateWidget(context, manager, widgetId);
	   }
	  }
	 };
	
	/**
	 * Builds the tick broadcast that onEnabled schedules and onDisabled cancels; onReceive handles
	 * it as an ACTION_APPWIDGET_UPDATE and redraws.
	 */
	public PendingIntent createClockTickIntent(Context context) {
	    // Addressed to this provider, so each widget size has its own alarm to cancel in onDisabled.
	    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, getClass());
	    // With a fixed request code 0 and FLAG_UPDATE_CURRENT, every call from the same provider
	    // returns the same PendingIntent. Scheduling it again replaces the earlier alarm instead of
	    // adding a second one.
	    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Runs when the first widget of this provider is placed, so the one-minute clock starts once
	 * per provider rather than once per widget.
	 */
	@Override
	public void onEnabled(Context context) {
	    
	    Log.d(LOG_TAG, "Widget Provider enabled.  Starting timer to update widget");
	    AlarmManager alarmManager = (AlarmManager) context
	            .getSystemService(Context.ALARM_SERVICE);

	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());

	    // This alarm will be
	    // scheduled to go off every minute. 
	    // PendingIntent.getBroadcast() indicates what this alarm will do, namely... send a broadcast. 
	    calendar.add(Calendar.SECOND, 1);
	    
	      // An RTC alarm does not wake a sleeping device; a tick that falls during sleep is
	      // delivered when the device wakes. The first tick comes one second after enabling.
	      alarmManager.setRepeating(
	              AlarmManager.RTC,
	              calendar.getTimeInMillis(),
	              DEFAULT_UPDATE_RATE,
	              createClockTickIntent(context));
	    
	    super.onEnabled(context);
	}

	/**
	 * Runs when the last widget of this provider is removed. Cancelling works because
	 * createClockTickIntent rebuilds a PendingIntent that matches the scheduled one.
	 */
	@Override
	public void onDisabled(Context context)  {
		super.onDisabled(context);
		   Log.d(LOG_TAG, "Widget Provider disabled. Turning off timer");
		   ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createClockTickIntent(context));
	}
	
	/**
	 * Framework update path for the ids it passes in; each goes through the same updateWidget as
	 * the alarm path.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds)
	{
		final int N = appWidgetIds.length;
		Log.d(LOG_TAG, "onUpdate - start to update all widgets...");
		for (int i = 0; i < N; i++) {
		    updateWidget(context, manager, appWidgetIds[i]);
		}
		super.onUpdate(context, manager, appWidgetIds);
	}
	
     /**
      * Rebuilds the whole view set for one widget and pushes it to the manager. Steps, in order:
      * load the settings, choose the background, choose the round, fill the header, find the next
      * session, check reminders, fill the time texts, wire the tap targets. Every call starts from
      * fresh RemoteViews, so each run must set every view it wants shown.
      */
     public void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
	     int nextRace = -1;
		 final RemoteViews views = new RemoteViews(context.getPackageName(), ourLayout());

	     final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

	        // Mode 0 is both the stored value for an unconfigured id and the default for a missing
	        // key, so such widgets are left untouched and are never pushed.
	        final int mode = prefs.getInt(PREF_WIDGET_MODE+appWidgetId, 0);
	        if (mode==0)
	        	return;	//this widget id is not configured

	        Log.d(LOG_TAG, "updating widget: ID " + appWidgetId);

	        final int color = prefs.getInt(PREF_WIDGET_COLOR+appWidgetId, 1);
	        final int style = prefs.getInt(PREF_WIDGET_STYLE+appWidgetId, 1);
	        final Boolean p1 = prefs.getBoolean(PREF_COUNTER_P1+appWidgetId, true);
	        final Boolean p2 = prefs.getBoolean(PREF_COUNTER_P2+appWidgetId, true);
	        final Boolean p3 = prefs.getBoolean(PREF_COUNTER_P3+appWidgetId, true);
	        final Boolean raceReminder = prefs.getBoolean(PREF_RACE_REMINDER+appWidgetId, false);
	        final int raceReminderTime = prefs.getInt(PREF_RACE_REMINDER_TIME+appWidgetId, 1);
	        final int raceReminderMin = prefs.getInt(PREF_RACE_REMINDER_MIN+appWidgetId, 0);
	        final Boolean qualReminder = prefs.getBoolean(PREF_QUAL_REMINDER+appWidgetId, false);
	        final int qualReminderTime = prefs.getInt(PREF_QUAL_REMINDER_TIME+appWidgetId, 1);
	        final int qualReminderMin = prefs.getInt(PREF_QUAL_REMINDER_MIN+appWidgetId, 0);
	        final String reminderSound = prefs.getString(PREF_REMINDER_SOUND+appWidgetId, "");
	        final Boolean showMap = prefs.getBoolean(PREF_SHOW_MAP+appWidgetId, true);

	        // Style 1 uses the plain colored shape, style 2 adds "_transp", and style 3 ignores
	        // color and uses "shape_transp100"; for example, color 3 with style 2 gives
	        // "shape_blue_transp".
	        String shapeName = "shape_"+widgetColors[color-1];
	        if (style == 2) {
	        	shapeName += "_transp";
	        } else if (style == 3) {
	        	shapeName = "shape_transp100";
	        }
	        
	        int backGroundID = Utils.getResourceIdByName(context, shapeName);
	        
	        // manipulating with views before updating the widget
	        views.setInt(R.id.layoutWidget, "setBackgroundResource", backGroundID);

	        // The current time is compared below against the parsed schedule strings, both in the
	        // loop that finds the session and in the reminder windows.
	        Date curdate = Utils.curToUTCDate();
	        nextRace = Utils.nextRaceNumber();
	        // An index past the last row means the table has no later round, so the widget shows
	        // placeholder texts and an empty map and is pushed at once; returning here keeps the
	        // table lookups below from reading past the arrays.
	        if (nextRace > f1RaceDates.length - 1)	{	//no more races after the last one of the season
				views.setImageViewResource(R.id.imgFlag, R.drawable.ic_launcher);
				views.setTextViewText(R.id.txMapName, "no next race date yet...");
				views.setTextViewText(R.id.txRaceRemainTime, "...update coming soon ;)");
				views.setTextViewText(R.id.txOtherRemainTime, "");
				if (getDefaultSize().equals("4x1") || getDefaultSize().equals("4x2"))
					views.setTextViewText(R.id.txLocation, "");
				if (getDefaultSize().equals("4x2"))
					views.setTextViewText(R.id.txCircuitName, "");
				views.setImageViewResource(R.id.imgMap, R.drawable.empty);
				manager.updateAppWidget(appWidgetId, views);
				return;
	        }
	        // setting flagImage, raceName and circuitName
			views.setImageViewResource(R.id.imgFlag, f1Maps[nextRace][mapPic_flag]);
	        // The 4x1 and 4x2 sizes also get the location in parentheses, and only 4x2 also gets
	        // the circuit name.
	        views.setTextViewText(R.id.txMapName, f1MapName[nextRace][mapDesc_name]);
	        if (getDefaultSize().equals("4x1") || getDefaultSize().equals("4x2"))
	        	views.setTextViewText(R.id.txLocation, "("+f1MapName[nextRace][mapDesc_location]+")");
	        if (getDefaultSize().equals("4x2"))
	        	views.setTextViewText(R.id.txCircuitName, f1MapName[nextRace][mapDesc_cName]);
	
	        if (getDefaultSize().equals("4x1") || getDefaultSize().equals("4x2")) {
		        //circuit map image adding to widget
		        if (showMap) {
		        	// The map is resolved by name: the name of the full map drawable plus
		        	// "_small", so map_monza leads to map_monza_small.
		        	String imgName = Utils.getResourceNameById(context, f1Maps[nextRace][mapPic_map]) + "_small";
		        	views.setImageViewResource(R.id.imgMap, Utils.getResourceIdByName(context, imgName)); 
		        } else {
		        	views.setImageViewResource(R.id.imgMap, R.drawable.empty);
		        }
	        }
	
	        // Parsed from the "0"/"1" column and passed to every Utils.raceTypeName call, so
	        // session names follow the weekend format of this round.
	        int raceDateType = Integer.parseInt(f1MapName[nextRace][mapDesc_raceDateType]);
	        // searching for the next session of this race weekend
	        int cnt = 0;
	        // Counts the sessions whose start is already past, stopping at RACE_NUM, so cnt ends
	        // at the first session not yet started. A session exactly at its start time still
	        // counts as upcoming, because compareTo must be greater than 0. For example, if P1 and
	        // P2 have started but P3 has not, cnt becomes 2.
	        while (cnt < RACE_NUM && curdate.compareTo(Utils.strToDate(f1RaceDates[nextRace][cnt])) > 0) {
				cnt++;
	        }
	        // Counters switched off in the settings are stepped over in order. Because each check
	        // sees the result of the one before, consecutive disabled sessions are all skipped:
	        // with P1 and P2 off and cnt 0, cnt ends at 2. Qualifying and the race cannot be
	        // skipped.
	        if (cnt == P1_NUM && !p1) cnt++;
	        if (cnt == P2_NUM && !p2) cnt++;
	        if (cnt == P3_NUM && !p3) cnt++;
	        
	        // reminderAlarm checking
	        if (qualReminder) {
	        	// The reminder fires only while the current time lies strictly between start minus
	        	// (hours, minutes + 1) and start minus (hours, minutes). With qualifying at 14:00,
	        	// 1 hour and 30 minutes, that window runs from 12:29 to 12:30, so one-minute ticks
	        	// should reach it about once.
	        	Date tmRace = Utils.strToDate(f1RaceDates[nextRace][QUAL_NUM]);
				Calendar calr1 =Calendar.getInstance();
				calr1.setTime(tmRace);
				calr1.add(Calendar.HOUR_OF_DAY, -1*qualReminderTime);
				calr1.add(Calendar.MINUTE, -1*qualReminderMin - 1);
				Date reminder = calr1.getTime();
				Calendar calr2 =Calendar.getInstance();
				calr2.setTime(tmRace);
				calr2.add(Calendar.HOUR_OF_DAY, -1*qualReminderTime);
				calr2.add(Calendar.MINUTE, -1*qualReminderMin);
				Date reminder2 = calr2.getTime();
				Log.d("F1Widget", "notify: ");
				if (curdate.after(reminder) && curdate.before(reminder2)) 
					showNotification(context, appWidgetId, context.getString(R.string.notify_text),
							f1MapName[nextRace][mapDesc_name], Utils.raceTypeName(QUAL_NUM, 0, context, raceDateType)+": "+Utils.localeDateTime(f1RaceDates[nextRace][QUAL_NUM], context), reminderSound);
	         }
	        // Same one-minute window as the qualifying reminder, measured from the race start with
	        // the race reminder's own hours and minutes.
	        if (raceReminder) {
	        	Date tmRace = Utils.strToDate(f1RaceDates[nextRace][RACE_NUM]);
				Calendar calr1 =Calendar.getInstance();
				calr1.setTime(tmRace);
				calr1.add(Calendar.HOUR_OF_DAY, -1*raceReminderTime);
				calr1.add(Calendar.MINUTE, -1*raceReminderMin - 1);
				Date reminder = calr1.getTime();
				Calendar calr2 =Calendar.getInstance();
				calr2.setTime(tmRace);
				calr2.add(Calendar.HOUR_OF_DAY, -1*raceReminderTime);
				calr2.add(Calendar.MINUTE, -1*raceReminderMin);
				Date reminder2 = calr2.getTime();
				Log.d("F1Widget", "curdate: "+curdate.toString() + ", reminder: "+reminder.toString()+ ", reminder2: "+reminder2.toString());
				if (curdate.after(reminder) && curdate.before(reminder2)) 
					showNotification(context, appWidgetId, context.getString(R.string.notify_text),
							f1MapName[nextRace][mapDesc_name], Utils.raceTypeName(RACE_NUM, 0, context, raceDateType)+": "+Utils.localeDateTime(f1RaceDates[nextRace][RACE_NUM], context), reminderSound);
	         }

		    // updating views
			if (mode == 1) {	//remain time.
				//raceTime update
				long		diffArray[]; //0-day; 1-hour; 2-min
			    // diffArray holds days, hours and minutes from now until the race start. The race
			    // line is always based on the race, whatever cnt is.
			    diffArray = Utils.getTimeDifference(Utils.strToDate(f1RaceDates[nextRace][RACE_NUM]), curdate);
		        String raceRemainTimeAdd = "";
		        raceRemainTimeAdd += Utils.prefDay(diffArray[0], context);
		        if (getDefaultSize().equals("4x1") || getDefaultSize().equals("4x2"))
		        	raceRemainTimeAdd += " "+Utils.prefHour(diffArray[1], context)+" "+Utils.prefMin(diffArray[2], context);
				else
		        	raceRemainTimeAdd += " "+diffArray[1]+":"+diffArray[2];
		        views.setTextViewText(R.id.txRaceRemainTime, Utils.raceTypeName(RACE_NUM, 0, context, raceDateType)+":  "+ raceRemainTimeAdd);
		
		        String otherRaceTimeAdd="";
		        int lastSession;

		        // cnt below RACE_NUM means a session other than the race is still to come, so a
		        // second countdown is shown for it; otherwise only the race is left and the second
		        // line shows a dash.
		        if (cnt < RACE_NUM) {
		        	// wide widgets show the full session name, smaller ones the short one
		        	int nameType;
		        	// Passed to Utils.raceTypeName; wide widgets use 0 and the others use 1.
		        	if (getDefaultSize().equals("4x1") || getDefaultSize().equals("4x2"))
			        	nameType = 0;
		        	else
		        		nameType = 1;

		        	lastSession = cnt;
		        	diffArray = Utils.getTimeDifference(Utils.strToDate(f1RaceDates[nextRace][lastSession]), curdate);
			        otherRaceTimeAdd += Utils.prefDay(diffArray[0], context);
		        	if (getDefaultSize().equals("4x1") || getDefaultSize().equals("4x2"))
		        		otherRaceTimeAdd += " "+Utils.prefHour(diffArray[1], context)+" "+Utils.prefMin(diffArray[2], context);
					else
						otherRaceTimeAdd += " "+diffArray[1]+":"+diffArray[2];
			        views.setTextViewText(R.id.txOtherRemainTime, Utils.raceTypeName(lastSession, nameType, context, raceDateType)+":  "+ otherRaceTimeAdd);
		        } else {
		        	// With only the race left, the second line keeps the qualifying label and
		        	// shows a dash in place of the time.
		        	views.setTextViewText(R.id.txOtherRemainTime, Utils.raceTypeName(QUAL_NUM, 0, context, raceDateType)+":  -");
		        }
			} else {	//date of next race.
				// The date mode shows local start times through Utils.localeDateTime for the race
				// and for the session at cnt, instead of countdowns.
				dateFormat2.setTimeZone(TimeZone.getDefault());
		        views.setTextViewText(R.id.txRaceRemainTime, Utils.raceTypeName(RACE_NUM,  0, context, raceDateType)+":  "+Utils.localeDateTime(f1RaceDates[nextRace][RACE_NUM], context));
				if (cnt < RACE_NUM) {
			        views.setTextViewText(R.id.txOtherRemainTime, Utils.raceTypeName(cnt, 0, context, raceDateType)+":  "+Utils.localeDateTime(f1RaceDates[nextRace][cnt], context));	        
				} else {
			        views.setTextViewText(R.id.txOtherRemainTime, Utils.raceTypeName(QUAL_NUM, 0, context, raceDateType)+":  -");	        							
				}
			}
				
	        // tapping the widget opens the Details activity
	        final Intent defIntent = new Intent(context, Details.class);
	        // One PendingIntent with request code 0 serves every widget, which is fine because the
	        // Details intent carries no widget-specific data.
	        final PendingIntent defPendingIntent = PendingIntent.getActivity(context, 0, defIntent, PendingIntent.FLAG_IMMUTABLE);
	        views.setOnClickPendingIntent(R.id.layoutWidget, defPendingIntent);

	        	// tapping the flag opens the configuration of this widget
	        	final Intent intent2 = new Intent(context, Configuration.class);
	        	intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        	// The request code is the widget id, so each widget gets its own PendingIntent.
	        	// Extras do not make PendingIntents distinct, so with a shared code every flag
	        	// would reopen the settings of whichever widget created it first.
	        	final PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent2, PendingIntent.FLAG_IMMUTABLE);
	        	views.setOnClickPendingIntent(R.id.imgFlag, pendingIntent);

	        manager.updateAppWidget(appWidgetId, views);

		    }

 	    /**
 	     * Posts a reminder whose title is the round name and whose text is the session and its
 	     * local start time; the headline argument is not used in the notification. The widget id
 	     * is used as the notification id, so a later reminder from the same widget replaces its
 	     * earlier one, while different widgets post separately.
 	     */
 	    public static void showNotification(Context context, int appWidgetId, String headline, String city, String text, String soundPath) {
 	    	
 	    	Intent intent = new Intent();
 	    	// The same PendingIntent is used both for tapping the notification and for its action
 	    	// button.
 	    	PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
 	    	Uri sound;
 	    	// An empty stored path, which is also the default setting, selects the system default
 	    	// notification sound.
 	    	if (!soundPath.equals("")) {
 	    		sound = Uri.parse(soundPath);
 	    	} else {
 	    		sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
 	    	}
 	    	// The channel id includes the sound path, so the builder and the channel created below
 	    	// share the id. Priority, vibration, lights and the builder's sound take effect only
 	    	// on versions before channels.
 	    	NotificationCompat.Builder mNotificationBuilder =
 	    		    new NotificationCompat.Builder(context, "CHANNEL_ID" + soundPath)
 	    		    .setContentTitle(city)
 	    		    .setContentText(text)
 	    		    .setSmallIcon(R.drawable.ic_launcher)
 	    		    .setPriority(NotificationCompat.PRIORITY_MAX) 
 	    		    .setContentIntent(pi)
 	    		    .setSound(sound)
 	    		    .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
 	    		    .setLights(Color.RED, 3000, 3000)
 	    		    .setAutoCancel(true)
 	    		    .addAction(R.drawable.alarm, context.getString(R.string.notify_actiontext), pi)
 	    		    .setWhen(System.currentTimeMillis());
 	    		    
 	    	// Gets an instance of the NotificationManager service	       
 	    	NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 	    	// notification channels are required from Android O on
 	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
 	    		// Android O and later require a channel, and its settings, not the builder's sound,
 	    		// decide how the notification sounds. A channel keeps the sound it was created
 	    		// with, so each sound gets a channel of its own.
 	    		NotificationChannel channel = new NotificationChannel("CHANNEL_ID" + soundPath, "F1_NOTIFICATION", NotificationManager.IMPORTANCE_DEFAULT);
 	    		channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
 	    		mNotifyMgr.createNotificationChannel(channel);
 	    	}
 	    	// Builds the notification and issues it.
 	    	mNotifyMgr.notify(appWidgetId, mNotificationBuilder.build());
 	    	
 	    }

}
