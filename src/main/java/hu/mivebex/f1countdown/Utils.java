package hu.mivebex.f1countdown;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

	/**
	 * Get the number of the next race. The first (based on index 0) race is
	 * number 0.
	 */
	public static int nextRaceNumber() {
		// Stays 0 when f1RaceDates is empty.
		int res = 0;
		Date current = curToUTCDate();
		for (int i = 0; i < WidgetProvider.f1RaceDates.length; i++) {
			// Only column 4 of each row is compared; "<= 0" keeps a race dated exactly now as the
			// next one.
			if (current.compareTo(strToDate(WidgetProvider.f1RaceDates[i][WidgetProvider.RACE_NUM])) <= 0) {
				res = i;
				break;
			}
			// every race is already over
			if (i == WidgetProvider.f1RaceDates.length - 1) {
				// When every race is over this returns f1RaceDates.length, one past the last
				// index, so callers must bounds-check before indexing.
				res = i + 1;
			}
		}
		return res;
	}

	/**
	 * Returns the name of the race type. lang 0 selects the first name of the
	 * entry in raceDateTypes, any other value the second one.
	 * 
	 * @param number
	 *            race type index
	 * @param lang
	 *            name column selector
	 * @param context
	 * @param seriesIndex
	 *            raceDateTypes index
	 * @return name of the race type
	 */
	public static String raceTypeName(final int number, final int lang,
			final Context context, final int seriesIndex) {
		String res;
		if (lang == 0) {
			res = context
					.getString(WidgetProvider.raceDateTypes[seriesIndex][number][0]);
		} else {
			res = context
					.getString(WidgetProvider.raceDateTypes[seriesIndex][number][1]);
		}
		return res;
	}

	public static String prefDay(final long n, final Context context) {
		String ret = "";
		// Zero gives an empty string so the unit drops out of the countdown text; only 1 takes the
		// singular string.
		if (n == 0) {
			ret = "";
		} else if (n == 1) {
			ret = n + " " + context.getString(R.string.tx_day);
		} else {
			ret = n + " " + context.getString(R.string.tx_days);
		}
		return ret;
	}

	public static String prefHour(final long n, final Context context) {
		String ret = "";
		if (n == 0) {
			ret = "";
		} else if (n == 1) {
			ret = n + " " + context.getString(R.string.tx_hour);
		} else {
			ret = n + " " + context.getString(R.string.tx_hours);
		}
		return ret;
	}

	public static String prefMin(final long n, final Context context) {
		String ret = "";
		if (n == 0) {
			ret = "";
		} else if (n == 1) {
			ret = n + " " + context.getString(R.string.tx_min);
		} else {
			ret = n + " " + context.getString(R.string.tx_mins);
		}
		return ret;
	}

	public static long[] getTimeDifference(final Date d1, final Date d2) {
		final Calendar c = Calendar.getInstance(TimeZone.getDefault());
		c.setTime(d1);
		Log.d("F1Widget", "event date: " + d1 + " " + c.get(Calendar.HOUR_OF_DAY));
		long t = c.getTimeInMillis();
		c.setTime(d2);
		Log.d("F1Widget", "local date: " + d2 + " " + c.get(Calendar.HOUR_OF_DAY));
		// The absolute value makes argument order irrelevant.
		final long diff = Math.abs(c.getTimeInMillis() - t);
		// Each field is the remainder below the next larger unit, e.g. 90,061,001 ms gives {1, 1,
		// 1, 1, 1}.
		final long diffDays = diff / (24 * 60 * 60 * 1000);
		final long diffHours = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
		final long diffMins = diff % (60 * 60 * 1000) / (60 * 1000);
		final long diffSecs = diff % (60 * 1000) / (1000);
		final long diffMs = diff % (1000);
		return new long[] { diffDays, diffHours, diffMins, diffSecs, diffMs };
	}

	/**
	 * Convert String format to Date format and set timezone of DateFormat to
	 * phone default.
	 * 
	 * @param date
	 * @return if it fails returns with invalidDate which is defined in
	 *         WidgetProvider
	 */
	public static Date strToDate(final String date) {
		try {
			// This sets the zone on the shared WidgetProvider.dateFormat on every call, so other
			// users of that format see it too.
			WidgetProvider.dateFormat.setTimeZone(TimeZone.getDefault());
			return WidgetProvider.dateFormat.parse(date);
		} catch (ParseException e) {
			// A parse failure yields invalidDate, never null.
			return WidgetProvider.invalidDate;
		}

	}

	/**
	 * Get resource ID from resource name
	 * 
	 * @param context
	 * @param name
	 */
	public static int getResourceIdByName(final Context context,
			final String name) {
		// Only the drawable type is searched; getIdentifier returns 0 when nothing matches.
		return context.getResources().getIdentifier("drawable/" + name, null,
				context.getPackageName());
	}

	/**
	 * Get resource name from resource identifier
	 * 
	 * @param context
	 * @param id
	 */
	public static String getResourceNameById(final Context context,
			final int id) {
		String res = "";
		try {
			// Stays "" when the id is unknown.
			res = context.getResources().getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Get actual date in UTC timezone
	 */
	public static Date curToUTCDate() {
		// Create a Calendar instance
		final Calendar calendar = Calendar.getInstance();

		// Get the current timezone
		final TimeZone timeZone = calendar.getTimeZone();
		Log.d("F1Widget", "UTC: " + calendar.toString());
		// The offset is the raw offset plus DST savings at the current instant, e.g. raw +1h with
		// DST gives +2h, so the result is 2h before now.
		int offset = timeZone.getRawOffset();
		// If Daylight Savings Time is in effect,
		// add the Daylight Savings Time Offset
		if (timeZone.inDaylightTime(calendar.getTime())) {
			offset = offset + timeZone.getDSTSavings();
		}
		// Remove the Offset time (also adjusts the Daylight Savings if necessary)
		calendar.add(Calendar.MILLISECOND, -offset);

		Log.d("F1Widget", "UTC Time: " + calendar.getTime() + " Offset: " + offset
				+ " inDaylightTime:" + timeZone.inDaylightTime(new Date()));

		return calendar.getTime();
	}

	public static String localeDateTime(final String d, final Context context) {
		String ret = "-";
		// The literal string "null" means no date and is shown as "-".
		if (!d.equals("null")) {
			final java.text.DateFormat dateLocalFormat = android.text.format.DateFormat
					.getLongDateFormat(context);
			final java.text.DateFormat timeLocalFormat = android.text.format.DateFormat
					.getTimeFormat(context);

			// Stored date strings are taken as UTC and shifted to the device zone before
			// formatting.
			final Date dateTime = Utils.offsetTimeZone(Utils.strToDate(d),
					TimeZone.getTimeZone("UTC"), TimeZone.getDefault());

			ret = dateLocalFormat.format(dateTime) + " - "
					+ timeLocalFormat.format(dateTime);

		}
		return ret;
	}

	/**
	 * Convert date between two timezones.
	 * 
	 * @param d
	 * @param fromTimeZone
	 * @param toTimeZone
	 */
	public static Date offsetTimeZone(final Date d, final TimeZone fromTimeZone,
			final TimeZone toTimeZone) {
		final Calendar c = Calendar.getInstance();
		// Add the source timezone
		c.setTimeZone(fromTimeZone);
		c.setTime(d);
		// Remove source timezones raw offset
		c.add(Calendar.MILLISECOND, fromTimeZone.getRawOffset() * -1);
		// If Daylight Savings Time is in effect,
		// remove the Daylight Savings Time Offset
		if (fromTimeZone.inDaylightTime(c.getTime())) {
			// c's zone was set to fromTimeZone above, so this removes the source DST savings.
			c.add(Calendar.MILLISECOND, c.getTimeZone().getDSTSavings() * -1);
		}
		// Add the target timezone
		c.add(Calendar.MILLISECOND, toTimeZone.getRawOffset());
		// If Daylight Savings Time is in effect,
		// add the target Daylight Savings Time Offset
		if (toTimeZone.inDaylightTime(c.getTime())) {
			c.add(Calendar.MILLISECOND, toTimeZone.getDSTSavings());
		}
		return c.getTime();
	}

	public static int getVersionCode(final Context context) {
		int ret = 0;
		try {
			final PackageInfo pInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// Stays 0 when the package lookup fails.
			ret = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
