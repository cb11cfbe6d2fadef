/*
 * Shows a tuition bill summary passed as one '#'-separated string and offers a pay button.
 * onCreate fills seven text views from the middle fields, reads the paid flag and payment path
 * from the last two, and the button opens AboutActivity on that page.
 */
package com.allemex.core;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allemex.constants.Constants;

public class PayTuitionSummaryActivity extends Activity
{
	/**
	 * Order matches the summary fields from index 2 on: the first field fills name, the seventh
	 * fills total.
	 */
	int[] resources = {
			R.id.name,
			R.id.planname,
			R.id.billperiod,
			R.id.tuitionfee,
			R.id.convenience,
			R.id.gateway,
			R.id.total
	};

    public String url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pay_tuition_summary);
		
		// Fields 0 and 1 are skipped; with 11 fields, indices 2 to 8 fill the seven views, index 9
		// is the paid flag and index 10 the payment path.
		String[] strDetails = getIntent().getExtras().get("summary").toString().split("#");
        int j=0;
		for (int i = 2; i < strDetails.length - 2; i++) {
			TextView txt = (TextView) findViewById(resources[j++]);
			txt.setText(strDetails[i]);
		}
		url = "https://portal.schoolhub.example" + strDetails[strDetails.length-1];
		Button btn = (Button)findViewById(R.id.paytuition);
		// Boolean.valueOf gives true only for "true" in any case; any other text leaves the button
		// visible.
		boolean paid = Boolean.valueOf(strDetails[strDetails.length-2]);
		// INVISIBLE hides the button but keeps its space in the layout.
		if(paid)
			btn.setVisibility(View.INVISIBLE);
		else
			btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayTuitionSummaryActivity.this, AboutActivity.class);
				intent.putExtra("url", url);
                intent.putExtra("isPaytuition",true);
				startActivity(intent);
			}
		});

		if (!MainActivity.tabletSize)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LayoutInflater li = LayoutInflater.from(this);
		View customView = li.inflate(R.layout.my_action_bar_center, null);

		Typeface tf = Typeface.createFromAsset(getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);
		TextView txtTitle = (TextView) customView.findViewById(R.id.title);
		txtTitle.setText("Pay Tuition Summary");
		txtTitle.setTypeface(tf);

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
	}
}
