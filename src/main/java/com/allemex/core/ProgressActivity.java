/*
 * Lists the children as a single-choice list so the user can switch which child's progress is
 * shown. Names come from the first array returned by ProgressFragment.getChildList, the row from
 * the childselected extra starts checked, and tapping a row marks it and opens MainActivity with
 * that row's index as the child extra.
 */
package com.allemex.core;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.constants.Constants;
import com.allemex.fragment.ProgressFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint("NewApi")
public class ProgressActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress);

		Bundle args = this.getIntent().getExtras();
		LayoutInflater li = LayoutInflater.from(this);
		View customView = li.inflate(R.layout.my_action_bar_center, null);
		Typeface tf = Typeface.createFromAsset(getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);
		TextView txtTitle = (TextView) customView.findViewById(R.id.title);
		txtTitle.setTypeface(tf);
		if (!MainActivity.tabletSize)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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

		// If getChildList throws, the list of children stays empty.
		List<String[]> data = new ArrayList<String[]>();
		try {
			data = ProgressFragment.getChildList();
		} catch (JSONException e) {
			e.printStackTrace();
			// The empty array keeps data.get(0) valid below, so the adapter gets zero rows instead
			// of failing.
			data.add(new String[0]);
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, data.get(0));
		final ListView list = (ListView) findViewById(R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(adapter);
		// Bundle.getInt returns 0 when the extra is absent, so the first child is checked by
		// default.
		int position = args.getInt("childselected");
		list.setItemChecked(position, true);
		list.setSelected(true);
		list.setSelection(position);
		list.setSelector(R.drawable.bg_progress);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The click's position shadows the outer one and is the index sent to MainActivity; it
			// matches the index in the first child array because the list has no header rows.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				list.setItemChecked(position, true);
				list.setSelected(true);
				list.setSelection(position);
				list.setSelector(R.drawable.bg_progress);

				adapter.notifyDataSetChanged();

				// A new MainActivity is started each time a row is tapped; this activity stays on
				// the back stack.
				Intent intent = new Intent(ProgressActivity.this, MainActivity.class);
				intent.putExtra("child", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
