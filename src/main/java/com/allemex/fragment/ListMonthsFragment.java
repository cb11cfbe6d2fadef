/*
 * Builds one button for each month, January to December, labelled with the US English month names.
 * The button whose label equals the "month" argument is highlighted. The argument bundle must be
 * set, because getArguments is read without a null check.
 */
package com.allemex.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allemex.core.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The months of the year as buttons; a tap asks MainActivity.getCalanderData for that month. The
 * "month" argument marks the selected month.
 */
public class ListMonthsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_months, container, false);
		LinearLayout months = (LinearLayout) rootView.findViewById(R.id.months);
		String selected = getArguments().getString("month");
		String[] names = new DateFormatSymbols(Locale.US).getMonths();

		for (int i = 0; i < 12; i++) {
			Button btn = (Button) inflater.inflate(R.layout.month_button, months, false);
			btn.setText(names[i]);
			// The match is exact and case-sensitive, so the argument must be spelled like the US
			// name, for example "December"; when nothing matches, no button is highlighted.
			if (btn.getText().toString().equals(selected)) {
				btn.setBackgroundColor(0xff013351);
				btn.setTextColor(Color.WHITE);
			}
			months.addView(btn);
		}
		return rootView;
	}
}
