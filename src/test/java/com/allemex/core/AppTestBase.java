package com.allemex.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.constants.Constants;
import com.allemex.fragment.SettingsFragment;
import com.allemex.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the day care server stand-in (once a JVM, outside Robolectric's sandbox) and waits for the
 * app's replies by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;

	@Before
	public void startStandIn() throws Exception {
		// Loaded through the system class loader, so DayCareServer lives outside Robolectric's
		// sandbox and stays one instance across tests.
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("DayCareServer");
		// Runs before every test, so start must allow being called again. It gets the trust
		// store's path and password from the JVM's properties.
		server.getMethod("start", String.class, String.class, int.class).invoke(null,
				System.getProperty("javax.net.ssl.trustStore"),
				System.getProperty("javax.net.ssl.trustStorePassword"), 443);
		app = RuntimeEnvironment.getApplication();
		// A fresh process: the app keeps these in static fields.
		MainActivity.detail = null;
		MainActivity.progressChildSelected = 0;
		MainActivity.calMonthSelected = "";
		SettingsFragment.couponURL = null;
	}

	/** Idles the main looper until the condition holds, or fails after 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// Deadline 20 s from now, in wall-clock milliseconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs queued main-thread work, such as results of finished tasks, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				// A short pause lets background threads move on between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Holds the app's background tasks from now on, in the order started, instead of running them. */
	protected static List<Runnable> holdRequests() {
		List<Runnable> held = new ArrayList<>();
		// Tasks started later go into this list instead of running; the list grows as they start.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held tasks, lets later ones run as usual, and handles their replies. */
	protected static void release(List<Runnable> held) {
		// Reset first, so tasks that these tasks start run as usual instead of landing in held.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Runs a copy, so held can't change under the loop.
		for (Runnable task : new ArrayList<>(held)) {
			task.run();
		}
		// Delivers the results the tasks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity that the given one starts. */
	protected static Intent nextStarted(Activity activity) {
		// One-element array, as the lambda can capture only effectively final locals.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Signs this device in with the PIN through the server and opens the main screen. */
	protected MainActivity signedIn(String pin) {
		// A fresh id each call, so tests share no device record on the server.
		String device = "device-" + System.nanoTime();
		Utils.saveToPrefs(app, Constants.DEVICEID, device);
		// Authorizes the device first; the saved code then makes MainActivity skip sign-in.
		Utils.getConnection("https://portal.familyhub.example/api/v1/resource/authorize?device_id=" + device + "&otp_pin=" + pin);
		Utils.saveToPrefs(app, Constants.PREFS_CODE, pin);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// detail is cleared before each test, so a value means this screen has loaded it.
		waitFor(() -> MainActivity.detail != null);
		return main;
	}

	/** Taps a drawer row and waits until its screen's fragment is shown. */
	protected static <T extends Fragment> T openRow(MainActivity main, int row, Class<T> screen) {
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// The row index doubles as the id.
		drawer.performItemClick(null, row, row);
		waitFor(() -> screen.isInstance(main.getFragmentManager().findFragmentById(R.id.frame_container)));
		return screen.cast(main.getFragmentManager().findFragmentById(R.id.frame_container));
	}

	/** The action bar item as the main screen's menu code prepares it for the current screen. */
	protected static RoboMenuItem menuItem(MainActivity main, int id) {
		RoboMenu menu = new RoboMenu(main);
		// Both steps run, as the items are adjusted for the current screen in the prepare step.
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return (RoboMenuItem) menu.findItem(id);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** The title in the action bar's custom view. */
	protected static String title(Activity activity) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	protected static <T extends View> T view(Activity activity, int id) {
		// A wrong type fails only at the caller's assignment, with ClassCastException.
		@SuppressWarnings("unchecked")
		T v = (T) activity.findViewById(id);
		return v;
	}
}
