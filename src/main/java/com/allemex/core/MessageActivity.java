/*
 * Shows one conversation as a chat list that loads older pages when scrolled to the top and posts
 * new messages. onCreate fills the shared messages list either from a JSON extra passed through
 * parseMessages or, without one, from the conversationId and sender_name extras, then binds it to
 * a MessagesAdapter under a header row. Scrolling that header into view fires a RequestTask whose
 * reply comes back through onResultsSucceeded, which prepends the older page and rebuilds the
 * adapter. sendMessage echoes the text into the list first, then SendMessage posts it off the UI
 * thread and reports a failed send with a toast.
 */
package com.allemex.core;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.adapters.MessagesAdapter;
import com.allemex.constants.Constants;
import com.allemex.model.Message;
import com.allemex.utils.RequestTask;
import com.allemex.utils.ResultsListener;
import com.allemex.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MessageActivity extends ListActivity implements ResultsListener {

	static Random rand = new Random();
	EditText text;
	ArrayList<Message> messages;
	MessagesAdapter adapter;
	ProgressDialog mProgressDialog;
	/**
	 * Static so the scroll listener can hand RequestTask a callback target; onCreate reassigns it,
	 * so replies reach the most recently created activity.
	 */
	public static ResultsListener listener;
	/**
	 * Static and overwritten by parseMessages for every entry, so after a parse they hold the last
	 * entry's values; conversation_id goes into both request URLs.
	 */
	static String conversation_id, sender;
	ListView listview;
	TextView footer;
	/**
	 * Page counter for older messages. It is pre-incremented before each request, so the first
	 * scroll asks for page 2. Each conversation opened starts again at page 1.
	 */
	public static int pageSize = 1;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		LayoutInflater li = LayoutInflater.from(this);
		View customView = li.inflate(R.layout.my_action_bar_center, null);

		if (!MainActivity.tabletSize) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		listener = this;
		pageSize = 1;

		getActionBar().setIcon(null);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		ColorDrawable colorDraw = new ColorDrawable();
		colorDraw.setColor(0xFF013351);
		getActionBar().setBackgroundDrawable(colorDraw);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(customView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT));


		text = (EditText) findViewById(R.id.text);

		/*
		 * Retrieve messages sent by explicit intent to view a conversation
		 */
		Bundle args = getIntent().getExtras();
		String details = args.getString("messages");

		// Without a messages extra the list starts empty and the id and title come straight from
		// the extras instead of from parsed JSON.
		if (details != null) {
			try {
				parseMessages(details);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			messages = new ArrayList<Message>();
			conversation_id = args.getString("conversationId");
			sender = args.getString("sender_name");
		}
		setTitle(sender);
		Typeface tf = Typeface.createFromAsset(getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);
		TextView txtTitle = (TextView) customView.findViewById(R.id.title);
		txtTitle.setText(sender);
		txtTitle.setTypeface(tf);
		FrameLayout footerLayout = (FrameLayout) li.inflate(R.layout.loader, null);
		footer = (TextView) footerLayout.findViewById(R.id.footer);

		listview = (ListView) findViewById(android.R.id.list);
		// The loader row is added before the adapter is set; it sits at list position 0, which the
		// scroll listener uses as its trigger.
		listview.addHeaderView(footerLayout);
		listview.setStackFromBottom(true);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int threshold = 1;


				if (scrollState == SCROLL_STATE_IDLE) {
					// True when the scroll stops with the header row, above the oldest message, in
					// view.
					if (listview.getFirstVisiblePosition() < threshold) {
						footer.setText("Loading...");

						// Load the next (older) page of the conversation
						RequestTask request = new RequestTask(MainActivity.progress);
						request.setOnResultsListener(listener);
						// The page number is pre-incremented inside the URL, so it advances even
						// when the request fails; after two scrolls the second request asks for
						// page 3.
						request.execute("https://portal.schoolhub.example/api/v1/parent/"
								+ Utils.getFromPrefs(MessageActivity.this, Constants.DEVICEID, null)
								+ "/conversation/" + conversation_id + "/messages?page=" + ++pageSize);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		adapter = new MessagesAdapter(this);
		setListAdapter(adapter);
		footer.setText("");
		adapter.addAll(messages);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@SuppressLint("SimpleDateFormat")
	private void parseMessages(String details) throws JSONException {
		JSONObject reply = new JSONObject(details);
		JSONArray entries = reply.getJSONArray("messages");

		if (messages == null) {
			messages = new ArrayList<Message>();
		}

		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = (JSONObject) entries.get(i);

			conversation_id = entry.getString("conversation_id");
			sender = entry.getString("sender_name");

			// Entries whose body is "initial" add no row but still update conversation_id and
			// sender above.
			if (!entry.getString("body").equals("initial")) {
				messages.add(
						0,
						new Message(entry.getString("body"), entry.getString("sender_type")
								.equalsIgnoreCase("parent"), Utils.getFromUnix(
								entry.getString("timestamp"), 7)));
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String getCurrentTime() {
		// Clearing the input here is what empties the text box after sendMessage echoes a message.
		text.setText("");
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

		return sdf.format(cal.getTime());
	}

	public void sendMessage(View v) {
		String newMessage = text.getText().toString().trim();
		// Whitespace-only input trims to length 0 and sends nothing.
		if (newMessage.length() > 0) {
			// The message is echoed locally before the POST; a failed send is told in a toast.
			addNewMessage(new Message(newMessage, true, getCurrentTime()));

			HashMap<String, String> fields = new HashMap<String, String>();
			fields.put("message_body", newMessage);

			new SendMessage(fields).execute("https://portal.schoolhub.example/api/v1/parent/"
					+ Utils.getFromPrefs(this, Constants.DEVICEID, null) + "/conversation/"
					+ conversation_id + "/messages/send");

		}
	}

	/**
	 * Appends at the end, the newest position, unlike parseMessages which prepends.
	 */
	void addNewMessage(Message m) {
		messages.add(m);
		adapter.notifyDataSetChanged();
	}

	private class SendMessage extends AsyncTask<String, String, String> {

		private HashMap<String, String> mData = null;

		public SendMessage(HashMap<String, String> data) {

			mData = data;
		}

		/**
		 * Copies every map entry into a UTF-8 form-encoded POST body; with the single message_body
		 * field this sends one pair.
		 */
		protected String doInBackground(String... params) {
			String result = "";

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);

			try {
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

				Iterator<String> it = mData.keySet().iterator();
				String key = "";

				while (it.hasNext()) {

					key = it.next();
					nameValuePair.add(new BasicNameValuePair(key, mData.get(key)));
				}

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

				HttpResponse response = httpclient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Only HTTP 201 produces a body. Any other status, or any exception, returns an
				// empty string, which onPostExecute tells as a failed send.
				if (statusCode == 201) {
					byte[] responseBytes = EntityUtils.toByteArray(response.getEntity());
					result = new String(responseBytes, "UTF-8");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (Exception e2) {
			}
			// Reached after success or any caught exception, so the client's connections are
			// released on every such path.
			httpclient.getConnectionManager().shutdown();

			return result;
		}

		/**
		 * If the last row is already a status message its text is replaced in place and the list
		 * scrolls to it; otherwise a new status row is appended.
		 */
		public void onProgressUpdate(String... v) {
			if (messages.get(messages.size() - 1).isStatusMessage) {
				messages.get(messages.size() - 1).setMessage(v[0]);
				adapter.notifyDataSetChanged();
				getListView().setSelection(messages.size() - 1);
				getListView().setStackFromBottom(true);
			} else {
				addNewMessage(new Message(true, v[0], getCurrentTime()));
			}
		}

		protected void onPostExecute(String text) {
			// The list is not empty here because sendMessage adds the echoed message before this
			// task starts.
			if (messages.get(messages.size() - 1).isStatusMessage) {
				messages.remove(messages.size() - 1);
			}
			if (text.length() == 0) {
				Toast.makeText(MessageActivity.this, "Message not sent", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void home(View v) {
		finish();
	}

	public void onResultsSucceeded(String result) {
		// Captured before the adapter is replaced, because the replacement resets the list
		// position; counted from the end, so it still points at that row after older rows are
		// prepended.
		final int position = this.listview.getLastVisiblePosition() - messages.size();
		try {
			parseMessages(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter = new MessagesAdapter(this);
		setListAdapter(adapter);
		adapter.addAll(messages);
			// Posted so the selection runs after the new adapter is attached; with last visible 12
			// and 10 messages, position is 2, and after 5 older messages arrive it selects 2 + 15
			// = 17.
			listview.post(new Runnable() {
				@Override
				public void run() {
					// Keep the previously visible row in view after reloading
					listview.setSelectionFromTop(position + messages.size(), 0);
				}
			});
		
		// Clears the Loading... text set by the scroll listener, whether or not the parse
		// succeeded.
		footer.setText("");
		listview.setStackFromBottom(true);
	}
}
