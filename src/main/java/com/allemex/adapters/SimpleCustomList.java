/*
 * Shows a fixed list in which row i pairs title[i] with description[i]. The isForms flag picks the
 * forms layout or the list_single layout, and a ViewHolder caches each row's two text views.
 */
package com.allemex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allemex.core.R;

public class SimpleCustomList extends BaseAdapter {
	Activity context;
	String[] title;
	String[] description;
	boolean isForms ;
	public SimpleCustomList(Activity context, String[] title, String[] description,boolean isForms) {
		this.context = context;
		this.title = title;
		this.description = description;
		this.isForms = isForms ;
	}


	/**
	 * The count comes from title alone, so description needs at least as many entries.
	 */
	public int getCount() {
		return title.length;
	}

	/**
	 * Rows expose no item object and every row id is 0.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	private class ViewHolder {
		TextView textView1;
		TextView textView2;
	}

	public View getView(int pos, View child, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = context.getLayoutInflater();
		// The layout is chosen only when a row is first inflated; since isForms is fixed per
		// adapter, recycled rows already have the matching layout.
		if (child == null) {
			if(isForms){
			child = inflater.inflate(R.layout.fragment_forms, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) child.findViewById(R.id.formname);
			holder.textView2 = (TextView) child.findViewById(R.id.formdesc);
			}
			else{
			child = inflater.inflate(R.layout.list_single, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) child.findViewById(R.id.childname);
			holder.textView2 = (TextView) child.findViewById(R.id.childage);
			}
			child.setTag(holder);
		} else
			holder = (ViewHolder) child.getTag();
		holder.textView1.setText(title[pos]);
		holder.textView2.setText(description[pos]);

		return child;
	}

}
