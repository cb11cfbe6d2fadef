/*
 * Turns a list of drawer items into rows that show each item's icon and title, reusing a recycled
 * row view when the list passes one in.
 */
package com.allemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.core.R;
import com.allemex.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Drawer rows: each item's icon and title.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, so the count and the rows follow that list, and
	 * changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names whatever item sits at that place now.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A layout is inflated only when no recycled row is given; because the icon and the title
		// are both set below, a reused row keeps nothing from its earlier item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		imgIcon.setImageResource(navDrawerItems.get(position).icon);
		txtTitle.setText(navDrawerItems.get(position).title);
		return convertView;
	}
}
