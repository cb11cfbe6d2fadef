/*
 * Tests for the PIN sign-in screen, AlleMexActivity. A good PIN saves the code, starts
 * MainActivity and syncs the calendar; a wrong or empty PIN only shows a toast; a saved code skips
 * the form. Results are read from shared preferences, the content resolver's records and the
 * started intents.
 */
package com.allemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.TextView;

import com.allemex.constants.Constants;
import com.allemex.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

	private AlleMexActivity launch() {
		return Robolectric.buildActivity(AlleMexActivity.class).setup().get();
	}

	private void typePin(AlleMexActivity login, String pin) {
		((EditText) view(login, R.id.code)).setText(pin);
		view(login, R.id.login).performClick();
	}

	@Test
	public void goodPinSyncsCalendarAndOpensHomeWithDayCareDetails() {
		AlleMexActivity login = launch();
		typePin(login, "1234");

		Intent next = nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1234", Utils.getFromPrefs(app, Constants.PREFS_CODE, null));
		// isCalSynced becomes the string true once the calendar sync finishes, and only inserts
		// into Events are counted.
		waitFor(() -> "true".equals(Utils.getFromPrefs(app, "isCalSynced", "")));
		assertEquals(18, shadowOf(app.getContentResolver()).getInsertStatements().stream()
				.filter(s -> s.getUri().equals(CalendarContract.Events.CONTENT_URI)).count());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The welcome text is filled only after MainActivity.detail arrives, so the wait checks
		// both.
		waitFor(() -> MainActivity.detail != null && ((TextView) view(main, R.id.welcome)) != null
				&& ((TextView) view(main, R.id.welcome)).getText().length() > 0);
		assertEquals("Little Acorns Day Care", ((TextView) view(main, R.id.welcome)).getText().toString());
		assertEquals("12 Oak Street, Springfield", ((TextView) view(main, R.id.address)).getText().toString());
		assertEquals("(217) 555 - 0123", ((TextView) view(main, R.id.phone)).getText().toString());
	}

	@Test
	public void wrongOrEmptyPinShowsTheServersMessageAndStays() {
		AlleMexActivity login = launch();
		typePin(login, "9999");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("That PIN is not valid", ShadowToast.getTextOfLatestToast());

		typePin(login, "");
		// The empty PIN gets its own message as the second toast.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Please enter the PIN that your day care gave you", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Neither attempt starts an activity or saves a code.
		assertNull(Utils.getFromPrefs(app, Constants.PREFS_CODE, null));
	}

	@Test
	public void savedCodeGoesStraightToMainScreen() {
		// With a code already in preferences, launching must start MainActivity and finish the
		// login screen.
		Utils.saveToPrefs(app, Constants.PREFS_CODE, "1234");
		AlleMexActivity login = launch();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
