/*
 * Checks the main screen after sign-in: the drawer rows, the map and phone actions, the coupon
 * strip on the home screen, and the about row. It also checks that logout returns to sign-in,
 * clears the saved code and makes the server forget the device.
 */
package com.allemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.adapters.HorizontalListView;
import com.allemex.constants.Constants;
import com.allemex.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class MainScreenTest extends AppTestBase {

	@Test
	public void drawerAndHomeActionsOpenMapAndDialer() {
		MainActivity main = signedIn("1234");
		ListView drawer = view(main, R.id.list_slidermenu);
		// Nine drawer rows are expected, the last being the tuition payment row.
		assertEquals(9, drawer.getAdapter().getCount());
		assertEquals("Pay Tuition", ((TextView) drawer.getAdapter().getView(8, null, drawer)
				.findViewById(R.id.title)).getText().toString());

		// Two steps: MainActivity starts MapActivity, and MapActivity starts the geo view, whose
		// URI is built from the lat and long extras.
		main.showmap(null);
		Intent map = shadowOf(main).getNextStartedActivity();
		MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, map).setup().get();
		assertEquals("geo:39.7817,-89.6501?q=39.7817,-89.6501",
				shadowOf(mapActivity).getNextStartedActivity().getData().toString());

		// ACTION_CALL dials the number directly, without stopping at the dialer screen.
		main.callOnClick(null);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:2175550123", call.getData().toString());
	}

	@Test
	public void couponsThatAreOnShowOnHomeAfterAFreshStart() {
		// Saved before sign-in, so the preference is already in place when the main screen first
		// builds its home screen.
		Utils.saveToPrefs(app, "showcoupons", "true");
		MainActivity main = signedIn("1234");
		waitFor(() -> {
			HorizontalListView coupons = view(main, R.id.listview);
			// The strip's only child is its row of items, so a child count of three means three
			// coupons are shown.
			return coupons.getChildCount() > 0 && ((ViewGroup) coupons.getChildAt(0)).getChildCount() == 3;
		});
	}

	@Test
	public void aboutRowOpensAboutPageAndLogoutReturnsToSignIn() {
		MainActivity main = signedIn("1234");
		// Kept so the server can be asked about this device after the logout.
		String device = MainActivity.deviceId;
		((ListView) view(main, R.id.list_slidermenu)).performItemClick(null, 7, 7);
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("https://portal.nurseryhub.example/static_page/about", about.getStringExtra("url"));

		// menuItem runs the app's own options-menu code, so this checks the title the app gives
		// the right button on the current screen.
		RoboMenuItem logout = menuItem(main, R.id.rightbutton);
		assertEquals("Logout", logout.getTitle().toString());
		logout.click();

		Intent signIn = nextStarted(main);
		assertEquals(AlleMexActivity.class.getName(), signIn.getComponent().getClassName());
		assertNull(Utils.getFromPrefs(app, Constants.PREFS_CODE, null));
		assertTrue(main.isFinishing());
		// The server no longer knows the device.
		assertTrue(Utils.getConnection("https://portal.nurseryhub.example/api/v1/parent/" + device + "/information")
				.contains("\"status\":false"));
	}
}
