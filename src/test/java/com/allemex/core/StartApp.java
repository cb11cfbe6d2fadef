/*
 * Runs the app's launcher activity under Robolectric and prints its visible text views as an
 * indented tree. With a pin system property it also types that PIN and taps login, then prints
 * either the toast or the main screen that follows.
 */
package com.allemex.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: Robolectric, the app's host here, starts the launcher activity that
 * the manifest names, against the server stand-in, and prints what the screen shows. With
 * -Dpin=NNNN it also signs in with that PIN and prints the screen that follows.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The launcher class is taken from the manifest's launch intent rather than named here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		print(screen);

		String pin = System.getProperty("pin");
		if (pin != null) {
			((EditText) view(screen, R.id.code)).setText(pin);
			view(screen, R.id.login).performClick();
			// Waits for either outcome: a toast for a rejected PIN, or a started activity.
			waitFor(() -> ShadowToast.getLatestToast() != null
					|| shadowOf(screen).peekNextStartedActivity() != null);
			Intent next = shadowOf(screen).getNextStartedActivity();
			// No started activity means the PIN was refused, so only the toast is printed.
			if (next == null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
				return;
			}
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			waitFor(() -> MainActivity.detail != null);
			print(main);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Views that are not VISIBLE are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The hint is added only when the view has one.
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
					+ (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children of a view that is both a TextView and a ViewGroup keep its indent;
				// other groups indent their children by two spaces.
				print(((ViewGroup) view).getChildAt(i), view instanceof TextView ? indent : indent + "  ");
			}
		}
	}
}
