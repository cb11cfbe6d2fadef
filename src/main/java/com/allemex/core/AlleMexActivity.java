package com.allemex.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.allemex.constants.Constants;
import com.allemex.fragment.PCLoginFragment;
import com.allemex.utils.Utils;

import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: gives the device its id, opens MainActivity when a code is saved and the sign-in
 * screen otherwise. syncCalendar and deleteCalEvents keep the day care's events in the device
 * calendar; callers make a plain instance, so both work only through the Context passed in.
 */
public class AlleMexActivity extends Activity {

	public static ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The device id is made once and kept in preferences; later launches reuse it.
		if (Utils.getFromPrefs(this, Constants.DEVICEID, null) == null) {
			Utils.saveToPrefs(this, Constants.DEVICEID, UUID.randomUUID().toString());
		}

		// A saved code skips sign-in. finish drops this screen from the back stack, and return
		// keeps the dialog and fragment from being made.
		if (Utils.getFromPrefs(this, Constants.PREFS_CODE, null) != null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}

		// progress is static, so other screens reach this dialog; it is only made on the sign-in
		// path.
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");

		// On recreation the fragment manager restores the sign-in fragment, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, new PCLoginFragment()).commit();
		}
	}

	/**
	 * Adds the events of a calendar reply to the device calendar: the year's
	 * "fullcalendar_engine_events", or the one "fullcalendar_engine_event" when isSingleEvent.
	 */
	public void syncCalendar(String reply, Context context, boolean isSingleEvent) {
		try {
			JSONObject jsonObj = new JSONObject(reply);
			// A false status adds nothing and leaves isCalSynced unset.
			if (!jsonObj.getBoolean("status")) {
				return;
			}
			JSONArray events = isSingleEvent
					? new JSONArray().put(jsonObj.getJSONObject("fullcalendar_engine_event"))
					: jsonObj.getJSONArray("fullcalendar_engine_events");

			ContentResolver cr = context.getContentResolver();
			// Calendar id 1 is used when the query gives no row; otherwise the first calendar
			// listed.
			long calendarId = 1;
			Cursor cur = cr.query(CalendarContract.Calendars.CONTENT_URI,
					new String[] { CalendarContract.Calendars._ID }, null, null, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					calendarId = cur.getLong(0);
				}
				cur.close();
			}

			for (int i = 0; i < events.length(); i++) {
				JSONObject event = events.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put(Events.CALENDAR_ID, calendarId);
				values.put(Events.TITLE, event.getString("title"));
				values.put(Events.DESCRIPTION, event.getString("description"));
				// The server sends unix seconds and the calendar wants milliseconds: 1700000000
				// becomes 1700000000000.
				values.put(Events.DTSTART, event.getLong("starttime") * 1000L);
				values.put(Events.DTEND, event.getLong("endtime") * 1000L);
				values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
				// Marks the event as the app's own, so deleteCalEvents finds it.
				values.put(Events.CUSTOM_APP_PACKAGE, context.getPackageName());
				cr.insert(Events.CONTENT_URI, values);
			}
			// Only a full sync marks the calendar as synced; a single event added later does not.
			if (!isSingleEvent) {
				Utils.saveToPrefs(context, "isCalSynced", "true");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the events that syncCalendar added.
	 */
	public void deleteCalEvents(Context context) {
		// Matches by package name only, so every event marked by syncCalendar goes, whatever its
		// calendar.
		context.getContentResolver().delete(Events.CONTENT_URI, Events.CUSTOM_APP_PACKAGE + "=?",
				new String[] { context.getPackageName() });
	}
}
