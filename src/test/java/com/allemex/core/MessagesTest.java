/*
 * Checks conversations end to end: messages show oldest first, blank text is not sent and real
 * text reaches the server, a send after a server sign-out fails, scrolling to the top loads older
 * messages, and a contact without a conversation can start one. Requests can be held and released
 * by hand to count exactly which loads a scroll starts.
 */
package com.allemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allemex.fragment.MessagesFragment;
import com.allemex.model.Message;
import com.allemex.utils.Utils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTestBase {

	/**
	 * Reads rows straight from the adapter, so the checks do not depend on which rows are on
	 * screen.
	 */
	private static Message message(MessageActivity chat, int index) {
		return (Message) chat.getListAdapter().getItem(index);
	}

	/**
	 * Returns -1 when no row has exactly that text.
	 */
	private static int indexOf(MessageActivity chat, String text) {
		ListAdapter adapter = chat.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (message(chat, i).message.equals(text)) {
				return i;
			}
		}
		return -1;
	}

	private MessageActivity openConversation(MainActivity main, int row) {
		openRow(main, 3, MessagesFragment.class);
		((ListView) view(main, R.id.list)).performItemClick(null, row, row);
		return Robolectric.buildActivity(MessageActivity.class, nextStarted(main)).setup().get();
	}

	/**
	 * Asks the server directly for the first page of the conversation opened last, because
	 * conversation_id is static. This confirms that a send arrived, independent of what the screen
	 * shows.
	 */
	private static String serverMessages(String device) {
		return Utils.getConnection("https://portal.schoolhub.example/api/v1/parent/" + device + "/conversation/"
				+ MessageActivity.conversation_id + "/messages?page=1");
	}

	@Test
	public void conversationShowsOldestFirstAndSendingReachesTheServer() {
		MainActivity main = signedIn("1234");
		MessageActivity chat = openConversation(main, 0);
		assertEquals("Ada Byron", title(chat));
		assertTrue(indexOf(chat, "Message 24") < indexOf(chat, "Message 25"));
		assertTrue(message(chat, indexOf(chat, "Message 24")).isMine);
		assertFalse(message(chat, indexOf(chat, "Message 25")).isMine);

		int shown = chat.getListAdapter().getCount();
		EditText text = view(chat, R.id.text);
		// Text of spaces only must add no row.
		text.setText("   ");
		chat.sendMessage(null);
		assertEquals(shown, chat.getListAdapter().getCount());

		// nanoTime makes the text unique, so a message from an earlier run cannot satisfy the
		// wait.
		String hello = "Hello from the test " + System.nanoTime();
		text.setText(hello);
		chat.sendMessage(null);
		// The new row is appended at the old count right away, before the server answers.
		assertEquals(shown + 1, chat.getListAdapter().getCount());
		assertEquals(hello, message(chat, shown).message);
		assertTrue(message(chat, shown).isMine);
		assertEquals("", text.getText().toString());
		waitFor(() -> serverMessages(MainActivity.deviceId).contains(hello));

		// Once the server has signed the device out, the next send fails, and the app reports that
		// in a toast.
		Utils.getConnection("https://portal.nurseryhub.example/api/v1/parent/" + MainActivity.deviceId + "/signout");
		text.setText("Are you there?");
		chat.sendMessage(null);
		waitFor(() -> "Message not sent".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scrollingBackLoadsOlderMessages() {
		MainActivity main = signedIn("1234");
		MessageActivity chat = openConversation(main, 0);
		// At first only the later messages are shown, so the first one is absent.
		assertEquals(-1, indexOf(chat, "Message 1"));
		ListView list = chat.getListView();
		List<Runnable> held = holdRequests();
		// An idle scroll that is not at the top must start no request; holdRequests would have
		// caught one.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, held.size());

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// At the top, a single idle scroll must start exactly one request.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, held.size());
		release(held);
		// The older messages go before those already shown, so the first message ends at index 0
		// and the later ones stay after it.
		waitFor(() -> indexOf(chat, "Message 1") == 0);
		assertTrue(indexOf(chat, "Message 25") > 0);
	}

	@Test
	public void contactWithoutConversationStartsANewOne() {
		// This PIN signs in a parent with no conversations yet.
		MainActivity main = signedIn("5678");
		openRow(main, 3, MessagesFragment.class);
		assertEquals("No conversations yet", ShadowToast.getTextOfLatestToast());

		menuItem(main, R.id.rightbutton).click();
		ContactsListActivity contacts = Robolectric.buildActivity(ContactsListActivity.class, nextStarted(main)).setup().get();
		ExpandableListView groups = view(contacts, R.id.lvExp);
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		assertEquals("Assistant Directors", groups.getExpandableListAdapter().getGroup(1));

		groups.expandGroup(1);
		// With only group 1 expanded, flat positions are 0 for header 0, 1 for header 1 and 2 for
		// group 1's first child.
		groups.performItemClick(null, 2, 0);
		Intent open = nextStarted(contacts);
		assertEquals("Alan Kay", open.getStringExtra("sender_name"));
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertEquals("Alan Kay", title(chat));
		// A new conversation opens with no messages.
		assertEquals(0, chat.getListAdapter().getCount());

		((EditText) view(chat, R.id.text)).setText("Hello Alan");
		chat.sendMessage(null);
		waitFor(() -> serverMessages(MainActivity.deviceId).contains("Hello Alan"));
	}
}
