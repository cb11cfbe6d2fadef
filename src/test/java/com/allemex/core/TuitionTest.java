/*
 * Tests for the tuition screens: PayTuitionFragment lists invoices in groups, the first invoice
 * opens PayTuitionSummaryActivity, and an unpaid invoice's pay button opens the payment page in
 * AboutActivity. openFirstInvoice checks the first group's name and size, then clicks flat
 * position 1, which the tests expect to be the first invoice.
 */
package com.allemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.allemex.constants.Constants;
import com.allemex.fragment.PayTuitionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TuitionTest extends AppTestBase {

	private PayTuitionSummaryActivity openFirstInvoice(MainActivity main, String group, int invoices) {
		openRow(main, 8, PayTuitionFragment.class);
		ExpandableListView list = view(main, R.id.lvExp);
		assertEquals(group, list.getExpandableListAdapter().getGroup(0));
		assertEquals(invoices, list.getExpandableListAdapter().getChildrenCount(0));
		list.performItemClick(null, 1, 0);
		// The summary activity is built from the intent that the click started.
		return Robolectric.buildActivity(PayTuitionSummaryActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void unpaidInvoiceSummaryLeadsToThePayPage() {
		PayTuitionSummaryActivity summary = openFirstInvoice(signedIn("1234"), "Unpaid", 2);
		assertEquals("Emma", text(summary, R.id.name));
		assertEquals("Full day", text(summary, R.id.planname));
		assertTrue(text(summary, R.id.tuitionfee).endsWith("$900"));
		assertEquals("$907", text(summary, R.id.total));

		View pay = view(summary, R.id.paytuition);
		assertEquals(View.VISIBLE, pay.getVisibility());
		pay.performClick();
		Intent page = shadowOf(summary).getNextStartedActivity();
		// The pay button starts AboutActivity with the invoice's payment URL.
		assertEquals("https://portal.schoolhub.example/invoice/1234-2/pay", page.getStringExtra("url"));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, page).setup().get();
		assertEquals("Paytuition", title(about));
	}

	@Test
	public void invoicesThatCantBeReadTakeTheSpinnerDown() {
		MainActivity main = signedIn("1234");
		// A null reply and a reply with no invoices must both hide the progress dialog and show No
		// invoices found.
		for (String reply : new String[] { null, "{\"status\":true}" }) {
			Bundle args = new Bundle();
			args.putString(Constants.TUITION, reply);
			PayTuitionFragment tuition = new PayTuitionFragment();
			tuition.setArguments(args);
			main.getFragmentManager().beginTransaction().replace(R.id.frame_container, tuition).commit();
			// executePendingTransactions runs the commit at once, so the fragment has handled its
			// argument before the asserts.
			main.getFragmentManager().executePendingTransactions();
			assertFalse(MainActivity.progress.isShowing());
			assertEquals("No invoices found", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void paidOnlyParentSeesPaidInvoicesWithoutPayButton() {
		PayTuitionSummaryActivity summary = openFirstInvoice(signedIn("5678"), "Paid", 1);
		assertEquals("Sara", text(summary, R.id.name));
		// A paid invoice hides the pay button.
		assertEquals(View.INVISIBLE, view(summary, R.id.paytuition).getVisibility());
	}
}
