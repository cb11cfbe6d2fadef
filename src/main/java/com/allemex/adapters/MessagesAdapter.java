package com.allemex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.core.R;
import com.allemex.model.Message;

import java.util.ArrayList;

/**
 * Conversation rows. addAll keeps the caller's own list, so a message that the caller adds to it
 * shows after notifyDataSetChanged.
 */
public class MessagesAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Message> mMessages = new ArrayList<Message>();

	public MessagesAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show after
	 * notifyDataSetChanged. A null list makes getCount throw.
	 */
	public void addAll(ArrayList<Message> messages) {
		mMessages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows are added.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = mMessages.get(position);
		// A recycled row is restyled below every time, since it keeps the gravity, colour and
		// typeface of its last message.
		if (convertView == null) {
			// The root of message_row must be a LinearLayout for the gravity cast below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_row, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.message);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		text.setText(message.message);
		time.setText(message.time);
		// Own messages sit on the right on a light blue bubble, the others' on the left on grey;
		// a status row is italic.
		((LinearLayout) convertView).setGravity(message.isMine ? Gravity.RIGHT : Gravity.LEFT);
		text.setBackgroundResource(message.isMine ? R.color.bubble_mine : R.color.bubble_other);
		text.setTypeface(null, message.isStatusMessage ? Typeface.ITALIC : Typeface.NORMAL);
		return convertView;
	}
}
