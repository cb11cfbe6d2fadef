/*
 * Checks the calendar screens against the server the tests start. The month list highlights the
 * current month. A month with events fills the day list, and tapping an event opens its detail. A
 * month without events shows the server's message.
 */
package com.allemex.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.allemex.fragment.CalendarFragment;
import com.allemex.fragment.ListMonthsFragment;
import com.allemex.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CalendarTest extends AppTestBase {

	/**
	 * Finds a month button by its exact label; when none matches, the test fails with that name.
	 */
	private static Button month(MainActivity main, String name) {
		LinearLayout months = view(main, R.id.months);
		for (int i = 0; i < months.getChildCount(); i++) {
			if (((Button) months.getChildAt(i)).getText().toString().equals(name)) {
				return (Button) months.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void monthListsItsEventsByDayAndOpensTheDetail() {
		MainActivity main = signedIn("1234");
		openRow(main, 4, ListMonthsFragment.class);
		// At first the current month is selected, which shows as white text.
		assertEquals(Color.WHITE, month(main, Utils.getMonthForInt(0)).getCurrentTextColor());

		month(main, "December").performClick();
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof CalendarFragment);
		assertEquals("December", text(main, R.id.calmonthname));
		ExpandableListView list = view(main, R.id.lvExp);
		ExpandableListAdapter days = list.getExpandableListAdapter();
		// The December reply is expected to put three events under two days: two on the first day
		// and one on Dec 20.
		assertEquals(2, days.getGroupCount());
		assertEquals(2, days.getChildrenCount(0));
		assertEquals(1, days.getChildrenCount(1));
		assertEquals(true, ((String) days.getGroup(1)).contains("Dec 20"));

		// Item clicks use flat list positions, in which headers count as rows alongside the shown
		// children.
		list.performItemClick(null, 1, 0);
		Intent detail = nextStarted(main);
		CalanderDetailActivity event = Robolectric.buildActivity(CalanderDetailActivity.class, detail).setup().get();
		assertEquals("Parents' meeting", text(event, R.id.caltitle));
		assertEquals("Talk with the teachers", text(event, R.id.caldesc));
		assertEquals("Start : 09:00 AM", text(event, R.id.start));
		assertEquals("End   : 10:00 AM", text(event, R.id.end));

		list.performItemClick(null, 2, 0);
		CalanderDetailActivity music = Robolectric.buildActivity(CalanderDetailActivity.class, nextStarted(main)).setup().get();
		assertEquals("Bring a small instrument ($5 rental)", text(music, R.id.caldesc));
		assertEquals("End   : 02:45 PM", text(music, R.id.end));

		// Going back to the month list must keep December selected, so the chosen month survives
		// the switch of fragments.
		main.listmonths(null);
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof ListMonthsFragment);
		assertEquals(Color.WHITE, month(main, "December").getCurrentTextColor());
	}

	@Test
	public void monthWithoutEventsShowsTheServersMessage() {
		MainActivity main = signedIn("1234");
		openRow(main, 4, ListMonthsFragment.class);
		month(main, "November").performClick();
		// The wait is for any toast to appear; its text is checked after that.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No events in this period", ShadowToast.getTextOfLatestToast());
	}
}
