/*
 * Tests for the progress report screen. They cover its sections in an expandable list, stepping
 * back to an earlier report date, choosing a child in ProgressActivity, picking a report kind from
 * a dialog, and the multimedia rows whose image is fetched and saved. LegacyMediaStore is
 * registered under MediaStore's authority so that saving the image can go through under
 * Robolectric. Several checks read static state that the screens fill as they load, such as
 * ProgressFragment.next and the adapter's imageList.
 */
package com.allemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.adapters.ExpandableListAdapter;
import com.allemex.fragment.ProgressFragment;
import com.allemex.utils.Utils;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProgressTest extends AppTestBase {

	private static String reportDate(MainActivity main) {
		return ((TextView) view(main, R.id.pgsreportdate)).getText().toString();
	}

	private static String header(MainActivity main, int group) {
		return (String) ((ExpandableListView) view(main, R.id.lvExp)).getExpandableListAdapter().getGroup(group);
	}

	@Test
	public void reportShowsSectionsAndPagesToThePreviousDate() {
		MainActivity main = signedIn("1234");
		openRow(main, 2, ProgressFragment.class);
		assertEquals("Meals", header(main, 0));
		assertEquals("Multimedia", header(main, 3));
		// Child 3 of group 1 maps column names to values, and its Hours entry is the string 1.5.
		assertEquals("1.5", ((Map<?, ?>) ((ExpandableListView) view(main, R.id.lvExp)).getExpandableListAdapter().getChild(1, 3)).get("Hours"));
		assertEquals(View.VISIBLE, view(main, R.id.previous).getVisibility());
		// On the latest report only the previous button is shown; next stays invisible until the
		// user has stepped back.
		assertEquals(View.INVISIBLE, view(main, R.id.next).getVisibility());
		String latest = reportDate(main);

		main.showPreviousorNext(view(main, R.id.previous));
		waitFor(() -> !reportDate(main).equals(latest));
		// After the step back, ProgressFragment.next holds the timestamp of the report just left,
		// so formatting it with code 4 must give the date that was shown before.
		assertEquals(Utils.getFromUnix(ProgressFragment.next, 4), latest);
		assertEquals(View.VISIBLE, view(main, R.id.next).getVisibility());
	}

	@Test
	public void childChosenInProgressActivityGetsThatChildsReport() {
		MainActivity main = signedIn("1234");
		openRow(main, 2, ProgressFragment.class);
		menuItem(main, R.id.rightbutton).click();
		Intent choose = shadowOf(main).getNextStartedActivity();
		ProgressActivity chooser = Robolectric.buildActivity(ProgressActivity.class, choose).setup().get();
		ListView children = view(chooser, R.id.list);
		// Position 1 of the chooser list holds the second child.
		assertEquals("Liam", children.getItemAtPosition(1));

		children.performItemClick(null, 1, 1);
		Intent chosen = shadowOf(chooser).getNextStartedActivity();
		// The chosen index comes back as the child extra, and MainActivity built from that intent
		// loads that child's report.
		assertEquals(1, chosen.getIntExtra("child", -1));
		Robolectric.buildActivity(MainActivity.class, chosen).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No report for Liam yet", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void childListThatCantBeReadOpensEmpty() throws Exception {
		// A report entry with no child list must leave ProgressActivity's list empty instead of
		// failing.
		ProgressFragment.progressDetails = new JSONArray("[{\"report_on\":1}]");
		ProgressActivity chooser = Robolectric.buildActivity(ProgressActivity.class,
				new Intent().putExtra("childselected", 0)).setup().get();
		assertEquals(0, ((ListView) view(chooser, R.id.list)).getCount());
	}

	@Test
	public void reportTypeDialogLoadsThePickedKind() {
		MainActivity main = signedIn("1234");
		openRow(main, 2, ProgressFragment.class);
		menuItem(main, R.id.pgsfilter).click();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The filter dialog offers four report kinds.
		assertEquals(4, dialog.getListView().getAdapter().getCount());

		shadowOf(dialog).clickOnItem(1);
		// Picking item 1 reloads the report with Week as its first header.
		waitFor(() -> "Week".equals(header(main, 0)));
	}

	/**
	 * The media store of a device that the app targets, which takes the saved file's path (_data)
	 * that Robolectric's own media store refuses.
	 */
	public static class LegacyMediaStore extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Every insert returns the given URI with id 1 appended, and nothing is stored, so queries
		 * give null.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Scrolls the report to its multimedia, whose image is then fetched and saved; gives the image's row. */
	private static int scrollToTheImage(ExpandableListView list) {
		int image = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0));
		// Selecting one row past the image scrolls the image row into view, which binds it and
		// starts the fetch.
		list.setSelection(image + 1);
		waitFor(() -> ExpandableListAdapter.imageList.size() == 1);
		return image;
	}

	@Test
	public void multimediaRowsOpenTheSavedImageOrTheBrowser() {
		// The provider must be registered before sign-in so that the save made while scrolling
		// reaches it.
		Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
		MainActivity main = signedIn("1234");
		openRow(main, 2, ProgressFragment.class);
		ExpandableListView list = view(main, R.id.lvExp);
		int image = scrollToTheImage(list);

		list.performItemClick(null, image, 0);
		Intent full = shadowOf(main).getNextStartedActivity();
		String path = full.getStringExtra("path");
		// Clicking the image passes the saved file's path, and that file must not be empty.
		assertTrue(new File(path).length() > 0);
		ImageFullViewActivity viewer = Robolectric.buildActivity(ImageFullViewActivity.class, full).setup().get();
		assertNotNull(((ImageView) view(viewer, R.id.imgfullview)).getDrawable());

		// The row after the image is the video, which opens a VIEW intent on its web address.
		list.performItemClick(null, image + 1, 0);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertTrue(video.getData().toString().startsWith("https://www.school-portal.example/videos/Emma-"));
	}

	@Test
	public void imageThatCantBeSavedIsStillShown() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		// A plain file named PCA in external storage takes the name that a directory would need,
		// so saving the image fails.
		new File(storage, "PCA").createNewFile();
		MainActivity main = signedIn("1234");
		openRow(main, 2, ProgressFragment.class);
		ExpandableListView list = view(main, R.id.lvExp);
		int image = scrollToTheImage(list);
		// The failed save leaves null as the image's entry in imageList.
		assertNull(ExpandableListAdapter.imageList.values().iterator().next());
		// getChildAt counts from the first visible row, hence the subtraction; the row must still
		// show the image.
		assertNotNull(((ImageView) list.getChildAt(image - list.getFirstVisiblePosition()).findViewById(R.id.imgview)).getDrawable());
	}
}
