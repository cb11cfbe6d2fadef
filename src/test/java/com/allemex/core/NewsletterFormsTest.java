package com.allemex.core;

import static org.junit.Assert.assertEquals;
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

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsletterFormsTest extends AppTestBase {

	@SuppressWarnings("unchecked")
	private static String subject(ExpandableListAdapter adapter, int group, int child) {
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
		assertEquals("Newsletter 4", subject(adapter, 1, 0));

		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("https://portal.familyhub.example/newsletter/2", open.getStringExtra("url"));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		assertEquals("Newsletters", title(about));
		assertEquals(open.getStringExtra("url"), shadowOf((WebView) view(about, R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void lastDayShownAsksForTheNextPage() {
		MainActivity main = signedIn("1234");
		openRow(main, 1, NewsletterFragment.class);
		ExpandableListView list = view(main, R.id.lvExp);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		list.setSelectedGroup(6);
		waitFor(() -> adapter.getGroupCount() == 3);
		assertEquals("Newsletter 21", subject(adapter, 0, 0));
		assertEquals("Newsletter 25", subject(adapter, 2, 0));
	}

	@Test
	public void formsListPagesAndOpenTheFormPage() {
		MainActivity main = signedIn("1234");
		openRow(main, 5, PCAFormsListingFragment.class);
		ListView list = view(main, R.id.list);
		assertEquals("Form 1", ((FormListModel) list.getItemAtPosition(0)).name);
		assertEquals(20, list.getAdapter().getCount() - 1);

		list.setSelection(19);
		waitFor(() -> list.getAdapter().getCount() - 1 == 22);
		assertEquals("Form 22", ((FormListModel) list.getItemAtPosition(21)).name);

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("https://portal.familyhub.example/forms/2?device_id=" + MainActivity.deviceId,
				open.getStringExtra("url"));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		assertEquals("Forms", title(about));
		about.home(null);
		assertTrue(about.isFinishing());
	}
}
