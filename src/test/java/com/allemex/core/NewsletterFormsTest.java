/*
 * Robolectric tests that open the newsletter and forms screens from rows of the main activity.
 * They check that newsletters are grouped by day in an expandable list, that binding the last row
 * asks for the next page only once while that request is pending, and that tapping an entry starts
 * AboutActivity with the entry's URL. Requests are held in a list until the test releases them, so
 * the test can count how many fetches a bind starts before any reply arrives. Paging ends with a
 * "no more" toast, and after it a further bind starts no request.
 */
package com.allemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.allemex.fragment.NewsletterFragment;
import com.allemex.fragment.PCAFormsListingFragment;
import com.allemex.model.FormListModel;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsletterFormsTest extends AppTestBase {

	/**
	 * Reads the child's map, takes its first value and keeps the text before the first dollar
	 * sign, which is the subject the assertions compare.
	 */
	@SuppressWarnings("unchecked")
	private static String subject(ExpandableListAdapter adapter, int group, int child) {
		// The dollar sign is escaped because split takes a regular expression, where a bare $
		// matches the end of input.
		return ((Map<String, String>) adapter.getChild(group, child)).values().iterator().next().split("\\$")[0];
	}

	@Test
	public void newslettersGroupedByDayOpenTheirLink() {
		MainActivity main = signedIn("1234");
		openRow(main, 1, NewsletterFragment.class);
		ExpandableListView list = view(main, R.id.lvExp);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// 20 newsletters, three a day: seven days, the last with two.
		assertEquals(7, adapter.getGroupCount());
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals(2, adapter.getChildrenCount(6));
		// Group 1 starts with the fourth newsletter, right after the three of day one.
		assertEquals("Newsletter 4", subject(adapter, 1, 0));

		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("https://portal.familyhub.example/newsletter/2", open.getStringExtra("url"));
		// Building AboutActivity from the same intent checks the receiving side as well: its
		// title, and the URL its WebView last loaded.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		assertEquals("Newsletters", title(about));
		assertEquals(open.getStringExtra("url"), shadowOf((WebView) view(about, R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void lastDayShownAddsTheNextPageOnce() {
		MainActivity main = signedIn("1234");
		openRow(main, 1, NewsletterFragment.class);
		ExpandableListView list = view(main, R.id.lvExp);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Held requests get no reply until release, so two binds of the last group in a row show
		// whether a second page fetch starts while the first is still pending.
		List<Runnable> held = holdRequests();
		adapter.getGroupView(6, true, null, list);
		adapter.getGroupView(6, true, null, list);
		assertEquals(1, held.size());
		release(held);
		waitFor(() -> adapter.getGroupCount() == 9);
		// After the second page arrives, group 1 still starts with newsletter 4, so the first
		// page's grouping is unchanged.
		assertEquals("Newsletter 4", subject(adapter, 1, 0));
		// Newsletter 21 lands in day seven, next to 19 and 20, so the new page fills the partial
		// last day before new days start.
		assertEquals("Newsletter 21", subject(adapter, 6, 2));
		assertEquals("Newsletter 25", subject(adapter, 8, 0));

		// The group is expanded first so that its child has a flat position to click.
		list.expandGroup(8);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(8, 0)), 0);
		assertEquals("https://portal.familyhub.example/newsletter/25", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	/** Binds the last row, as scrolling to it does, twice: the server's "no more" ends paging. */
	private static void pagingEndsWith(String toast, Runnable bindLastRow) {
		List<Runnable> held = holdRequests();
		bindLastRow.run();
		release(held);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A fresh hold after the toast must catch no request, which shows paging has stopped for
		// good.
		held = holdRequests();
		bindLastRow.run();
		assertEquals(0, held.size());
		release(held);
	}

	@Test
	public void oneFullPageAsksOnceMoreAndStops() {
		MainActivity main = signedIn("5678");
		openRow(main, 1, NewsletterFragment.class);
		ExpandableListView letters = view(main, R.id.lvExp);
		ExpandableListAdapter adapter = letters.getExpandableListAdapter();
		// The parent with PIN 5678 has exactly one full page, so binding the last group fetches
		// once more and gets the no-more reply.
		pagingEndsWith("No more newsletters found", () -> adapter.getGroupView(adapter.getGroupCount() - 1, true, null, letters));

		openRow(main, 5, PCAFormsListingFragment.class);
		ListView forms = view(main, R.id.list);
		// Row 19 is the last of a 20-item forms page, so binding it is what triggers paging.
		pagingEndsWith("No more items found", () -> forms.getAdapter().getView(19, null, forms));
	}

	@Test
	public void formsListPagesAndOpenTheFormPage() {
		MainActivity main = signedIn("1234");
		openRow(main, 5, PCAFormsListingFragment.class);
		ListView list = view(main, R.id.list);
		assertEquals("Form 1", ((FormListModel) list.getItemAtPosition(0)).name);
		// The adapter counts one row beyond the forms, so one is subtracted to get 20.
		assertEquals(20, list.getAdapter().getCount() - 1);

		List<Runnable> held = holdRequests();
		list.getAdapter().getView(19, null, list);
		list.getAdapter().getView(19, null, list);
		assertEquals(1, held.size());
		release(held);
		// After release, the adapter holds 22 forms plus the extra row.
		waitFor(() -> list.getAdapter().getCount() - 1 == 22);
		assertEquals("Form 22", ((FormListModel) list.getItemAtPosition(21)).name);

		// Position 22 is the extra row after the 22 forms, and clicking it must start nothing.
		list.performItemClick(null, 22, 22);
		assertNull(shadowOf(main).getNextStartedActivity());

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The form page URL carries the device id as a query parameter.
		assertEquals("https://portal.familyhub.example/forms/2?device_id=" + MainActivity.deviceId,
				open.getStringExtra("url"));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		assertEquals("Forms", title(about));
		// home(null) must finish AboutActivity.
		about.home(null);
		assertTrue(about.isFinishing());
	}
}
