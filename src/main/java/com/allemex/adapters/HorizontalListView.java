/*
 * Lays an adapter's views side by side in one row that scrolls sideways; the rows are built once
 * for each setAdapter call and are not recycled while the user scrolls.
 */
package com.allemex.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of an adapter's views that scrolls sideways.
 */
public class HorizontalListView extends HorizontalScrollView {

	/**
	 * HorizontalScrollView takes a single direct child, so every item view goes into this one
	 * LinearLayout.
	 */
	private final LinearLayout mItems;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		addView(mItems);
	}

	/**
	 * Drops the earlier rows first, and the null convertView makes the adapter build a fresh view
	 * for each position.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mItems.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			mItems.addView(adapter.getView(i, null, mItems));
		}
	}
}
