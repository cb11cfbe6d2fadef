package com.allemex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shared helpers: the server GET, the preferences, JSON mapping and the date rules of the server's
 * unix seconds.
 */
public class Utils {

	/**
	 * Formats of getFromUnix by code: 1 day, 2 time, 3 date title, 4 day header, 5 bill date,
	 * 7 message time.
	 */
	private static final String[] UNIX_FORMATS = { "", "EEEE", "hh:mm a", "MMMM dd, yyyy",
			"EEE, MMM dd, yyyy", "MM/dd/yyyy", "", "MMM dd, hh:mm a" };

	/**
	 * GETs uri[0] and returns the reply body; an unreachable server gives an empty string.
	 */
	public static String getConnection(String... uri) {
		// Any failure, a bad address included, returns an empty string, which callers can't tell
		// from an empty reply.
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// With no argument the index fails inside the try and the result stays empty.
			HttpResponse response = httpclient.execute(new HttpGet(uri[0]));
			// UTF-8 is used only when the reply names no charset.
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getFromPrefs(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void saveToPrefs(Context context, String key, String value) {
		// commit writes before returning.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void clearPrefs(Context context) {
		// Removes every key, the device id and the saved code included.
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static Object jsonToObject(String json, Class<?> type) {
		// Returns Object, so callers cast to the class they passed.
		return new Gson().fromJson(json, type);
	}

	public static String getFromUnix(String unixSeconds, int code) {
		// code must be 1 to 5 or 7; 0 and 6 hold no format and 8 or more throws. In a UTC time
		// zone "86400" with code 5 gives 01/02/1970.
		Date date = new Date(Long.parseLong(unixSeconds) * 1000L);
		return new SimpleDateFormat(UNIX_FORMATS[code], Locale.US).format(date);
	}

	/**
	 * The one entry of a row map as "key#value".
	 */
	public static String getValuesFromMap(Map<String, String> map) {
		// Takes the first entry the map's iterator gives; an empty map throws
		// NoSuchElementException. {"12":"Ada"} gives "12#Ada".
		Map.Entry<String, String> entry = map.entrySet().iterator().next();
		return entry.getKey() + "#" + entry.getValue();
	}

	/**
	 * Name of the month that lies the given number of months after the current one.
	 */
	public static String getMonthForInt(int monthsFromNow) {
		Calendar cal = Calendar.getInstance();
		// add rolls the year over: in November, 2 gives January.
		cal.add(Calendar.MONTH, monthsFromNow);
		return new DateFormatSymbols(Locale.US).getMonths()[cal.get(Calendar.MONTH)];
	}

	/**
	 * Month number, 1 for January to 12 for December, of a month name.
	 */
	public static int convertToInt(String monthName) {
		String[] months = new DateFormatSymbols(Locale.US).getMonths();
		for (int i = 0; i < 12; i++) {
			if (months[i].equalsIgnoreCase(monthName))
				return i + 1;
		}
		// 0 means no match. Names match in US English, case ignored.
		return 0;
	}

	/**
	 * Last day of the given month (1 to 12) of the current year.
	 */
	public static Date calculateMonthEndDate(int month) {
		Calendar cal = Calendar.getInstance();
		// Day 1 first, so moving into a shorter month can't spill over: from January 31, setting
		// February would give March 2 or 3.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month - 1);
		// The real month length, so February gives 29 in a leap year.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	/**
	 * Unix seconds of the first or the last second of the month that holds the date.
	 */
	public static long getStartorEndofMonth(Date date, boolean start) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, start ? 1 : cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return boundOfDay(cal, start);
	}

	/**
	 * Unix seconds of the first second of January 1 or the last second of December 31 of the
	 * current year.
	 */
	public static long getFirstorLastDayOfYear(boolean first) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, first ? Calendar.JANUARY : Calendar.DECEMBER);
		// December always has 31 days, so no length lookup is needed.
		cal.set(Calendar.DAY_OF_MONTH, first ? 1 : 31);
		return boundOfDay(cal, first);
	}

	private static long boundOfDay(Calendar cal, boolean start) {
		cal.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
		cal.set(Calendar.MINUTE, start ? 0 : 59);
		cal.set(Calendar.SECOND, start ? 0 : 59);
		// The end bound is 23:59:59, not the next midnight.
		cal.set(Calendar.MILLISECOND, 0);
		// Bounds are in the device's time zone, turned into unix seconds.
		return cal.getTimeInMillis() / 1000L;
	}
}
