/*
 * Tests for the settings screen and the push path: turning push alerts on and off, the coupons and
 * calendar switches, and GCM pushes that end as notifications or calendar entries.
 * serverPushTokens reads DayCareServer's static parentsByPin map by reflection to check that the
 * device token reached the parent's record. deliver broadcasts a push, takes the service start
 * made by the receiver, and runs GcmIntentService's onHandleIntent directly. The notification
 * tests then build MainActivity from the notification's saved content intent, to check where a tap
 * leads.
 */
package com.allemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract.Events;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.allemex.adapters.HorizontalListView;
import com.allemex.fragment.HomeFragment;
import com.allemex.fragment.ProgressFragment;
import com.allemex.fragment.SettingsFragment;
import com.allemex.utils.Utils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

public class SettingsPushTest extends AppTestBase {

	/** The push tokens that the server stand-in keeps for the parent with this PIN. */
	private static List<?> serverPushTokens(String pin) throws Exception {
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("DayCareServer");
		Field byPin = server.getDeclaredField("parentsByPin");
		byPin.setAccessible(true);
		// parentsByPin is static, so get(null) reads it without an instance.
		Object parent = ((Map<?, ?>) byPin.get(null)).get(pin);
		// pushTokens is looked up on the runtime class of the parent record.
		Field tokens = parent.getClass().getDeclaredField("pushTokens");
		tokens.setAccessible(true);
		return (List<?>) tokens.get(parent);
	}

	private List<ShadowContentResolver.InsertStatement> calendarInserts() {
		// The shadow resolver records every insert, so calendar rows can be counted without a
		// calendar provider.
		return shadowOf(app.getContentResolver()).getInsertStatements();
	}

	@Test
	public void pushAlertsSendTheGcmTokenAndOffAsksFirst() throws Exception {
		MainActivity main = signedIn("1234");
		openRow(main, 6, SettingsFragment.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Push alerts are on for this device", ShadowToast.getTextOfLatestToast());
		String token = Utils.getFromPrefs(app, "gcmregid", null);
		// The token saved under gcmregid must be in the server's list for this PIN.
		assertTrue(serverPushTokens("1234").contains(token));

		((Switch) view(main, R.id.notify)).setChecked(false);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("If you turn off this notification you may not receive important alerts",
				shadowOf(confirm).getMessage().toString());
		// Unchecking the switch asks for confirmation first; only the positive button stores false
		// under pushenabled.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("false", Utils.getFromPrefs(app, "pushenabled", null));
	}

	@Test
	public void pushAlertsTurnedOffStayOffOnTheNextVisit() {
		Utils.saveToPrefs(app, "pushenabled", "false");
		MainActivity main = signedIn("1234");
		List<Runnable> held = holdRequests();
		openRow(main, 6, SettingsFragment.class);
		assertFalse(((Switch) view(main, R.id.notify)).isChecked());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		// With pushenabled already false, opening settings leaves the switch off and sends no
		// registration, so nothing is held.
		assertEquals(0, held.size());
	}

	@Test
	public void registrationLeftRunningOnSettingsStillReachesTheServer() throws Exception {
		MainActivity main = signedIn("1234");
		List<Runnable> held = holdRequests();
		openRow(main, 6, SettingsFragment.class);
		openRow(main, 0, HomeFragment.class);
		// Requests are held while the user leaves settings for home, then released: the
		// registration reply must still reach the server and show its toast.
		release(held);
		assertTrue(serverPushTokens("1234").contains(Utils.getFromPrefs(app, "gcmregid", null)));
		assertEquals("Push alerts are on for this device", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponsSwitchPutsCouponsOnTheHomePage() {
		MainActivity main = signedIn("1234");
		openRow(main, 6, SettingsFragment.class);
		((Switch) view(main, R.id.coupon)).setChecked(true);
		// couponURL is static, and three entries mean the coupons have loaded.
		waitFor(() -> SettingsFragment.couponURL != null && SettingsFragment.couponURL.length == 3);

		openRow(main, 0, HomeFragment.class);
		HorizontalListView coupons = view(main, R.id.listview);
		// The home list's first child holds one view per coupon, so three coupons give three
		// children.
		assertEquals(3, ((android.view.ViewGroup) coupons.getChildAt(0)).getChildCount());
	}

	@Test
	public void calendarSwitchAddsTheYearsEventsAndRemovesThem() {
		MainActivity main = signedIn("1234");
		openRow(main, 6, SettingsFragment.class);
		Switch sync = view(main, R.id.syncal);
		sync.setChecked(true);
		// Switching sync on is expected to add 18 rows to Events for the year.
		waitFor(() -> calendarInserts().size() == 18);
		assertEquals(Events.CONTENT_URI, calendarInserts().get(0).getUri());

		sync.setChecked(false);
		ShadowContentResolver.DeleteStatement delete = shadowOf(app.getContentResolver()).getDeleteStatements().get(0);
		assertEquals(Events.CONTENT_URI, delete.getUri());
		// Switching sync off deletes from Events with the app's package name as the first
		// selection argument.
		assertEquals(app.getPackageName(), delete.getSelectionArgs()[0]);
	}

	private static Intent push(String type, String... extras) {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type);
		// Extras come in pairs: extras[i] is the key and extras[i + 1] its value.
		for (int i = 0; i < extras.length; i += 2) {
			gcm.putExtra(extras[i], extras[i + 1]);
		}
		return gcm;
	}

	/** Broadcasts the push as GCM does, and runs the service that the receiver starts. */
	private void deliver(Intent gcm) {
		// The category is set to the package name, the category that a GCM broadcast for this app
		// carries.
		app.sendBroadcast(gcm.addCategory(app.getPackageName()));
		waitFor(() -> true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// buildService(...).create() runs only onCreate, so the intent is handled by calling
		// onHandleIntent directly.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void messagePushNotifiesAndOpensTheConversation() {
		signedIn("1234");
		deliver(push("message", "conversation_id", "1", "sender_name", "Ada Byron", "message", "New message from Ada"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("New message from Ada", shadowOf(notification).getContentText().toString());
		// The notification's content intent holds the intent a tap would send, and building
		// MainActivity from it shows where the tap goes.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		Intent chat = nextStarted(main);
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		// The conversation started must carry the messages of conversation 1.
		assertTrue(chat.getStringExtra("messages").contains("\"conversation_id\":\"1\""));
	}

	/**
	 * Android replaces the extras of a reused PendingIntent under FLAG_UPDATE_CURRENT; Robolectric
	 * 4.18.1 adds the new extras to the old ones (robolectric/robolectric#5274).
	 */
	@Implements(PendingIntent.class)
	public static class ShadowPendingIntentReplacingExtras extends ShadowPendingIntent {
		@Implementation
		protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
			// The stock shadow builds the PendingIntent; the saved intent then takes the new
			// intent's extras in place of the old ones.
			PendingIntent pending = ShadowPendingIntent.getActivity(context, requestCode, intent, flags);
			// Only FLAG_UPDATE_CURRENT triggers the replacement; other flags keep the stock
			// behaviour.
			if ((flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) {
				shadowOf(pending).getSavedIntent().replaceExtras(intent);
			}
			return pending;
		}
	}

	@Test
	@Config(shadows = ShadowPendingIntentReplacingExtras.class)
	public void weeklyReportPushAfterAMessagePushOpensThatReport() throws Exception {
		signedIn("1234");
		// The message push goes first so that the weekly push reuses a pending intent whose old
		// extras must be replaced.
		deliver(push("message", "conversation_id", "1", "sender_name", "Ada Byron", "message", "Ada wrote"));
		// previous_on of the first child in the weeklyprogress reply is an earlier report
		// timestamp that the push can name.
		String earlier = new JSONObject(Utils.getConnection("https://portal.nurseryhub.example/api/v1/parent/"
				+ MainActivity.deviceId + "/weeklyprogress")).getJSONArray("children").getJSONObject(0).getString("previous_on");
		deliver(push("weekly-report", "message", "A new weekly report", "report_on_timestamp", earlier));
		Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The tap must carry reporttype 1, and MainActivity built from it must open that report at
		// the earlier date.
		assertEquals(1, tap.getIntExtra("reporttype", -1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof ProgressFragment);
		assertEquals("Week", ((ExpandableListView) view(main, R.id.lvExp)).getExpandableListAdapter().getGroup(0));
		assertEquals(Utils.getFromUnix(earlier, 4), ((TextView) view(main, R.id.pgsreportdate)).getText().toString());
	}

	@Test
	public void calendarPushAddsThatEvent() {
		signedIn("1234");
		deliver(push("calendar", "event_id", "3"));
		assertEquals(1, calendarInserts().size());
		// A calendar push for event 3 adds exactly one Events row, titled Field trip.
		assertEquals("Field trip", calendarInserts().get(0).getContentValues().getAsString(Events.TITLE));
	}
}
