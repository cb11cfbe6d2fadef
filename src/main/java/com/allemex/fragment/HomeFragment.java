/*
 * Fills the home screen with the day care's name, address, phone, mission statement and logo, read
 * from the static MainActivity.detail. When the "showcoupons" preference allows it, a horizontal
 * strip of coupon images is added. Fonts are applied first, and text is set only when
 * MainActivity.detail is present; otherwise the layout keeps its own text. The public static
 * textView is reused for each view in turn and ends on the name view.
 */
package com.allemex.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.adapters.HorizontalListView;
import com.allemex.constants.Constants;
import com.allemex.core.MainActivity;
import com.allemex.core.R;
import com.allemex.utils.Utils;

public class HomeFragment extends Fragment{
    
	public static TextView textView;
	ImageView image;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        textView = ((TextView) rootView.findViewById(R.id.welcome));
        // The condensed font goes to the welcome and address views, and the regular font to the
        // phone view.
        Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);
        textView.setTypeface(tf);
        textView = ((TextView) rootView.findViewById(R.id.address));
        textView.setTypeface(tf);
        textView = ((TextView) rootView.findViewById(R.id.phone));
        tf = Typeface.createFromAsset(textView.getContext().getAssets(), Constants.FONT_DEJAVUSANS);
        textView.setTypeface(tf);
        
        if(MainActivity.detail != null){
        	
        	textView = ((TextView) rootView.findViewById(R.id.address));
         	textView.setText(MainActivity.detail.day_care.address);
         	textView = ((TextView) rootView.findViewById(R.id.phone));
         	String number = MainActivity.detail.day_care.phone;
         	// A number longer than six characters is split 3/3/rest, so "5551234567" shows as
         	// "(555) 123 - 4567". A shorter number is shown unchanged, and a null number leaves
         	// the view empty.
         	String usNumberfmt = "";
         	if (number!=null)
         	{
         		if ( number.length() >6)
         		{
         			usNumberfmt =String.format("(%s) %s - %s", number.substring(0,3), number.substring(3, 6), number.substring(6));
         		}
         		else
         		{
         			usNumberfmt = number;
         		}
         	}
         	textView.setText(usNumberfmt);
         	 textView = ((TextView) rootView.findViewById(R.id.daycaredesc));
         	 // A null statement is replaced with an empty string in the shared detail object
         	 // itself, so later readers see "" as well.
         	 if(MainActivity.detail.day_care.mission_statement== null){
         		MainActivity.detail.day_care.mission_statement = "";
         	}
         	 textView.setMovementMethod(new ScrollingMovementMethod());
         	 textView.setText(MainActivity.detail.day_care.mission_statement);
         	 
         	textView = ((TextView) rootView.findViewById(R.id.welcome));
         	textView.setText(MainActivity.detail.day_care.name);
         	image = (ImageView)rootView.findViewById(R.id.logo);
         	// The logo path from the detail is appended to the portal host to form the download
         	// URL.
         	new DownloadImageTask(image)
                                  .execute("https://portal.familyhub.example"+MainActivity.detail.day_care.logo);  //Directly getting the logo from MainActivity static variable.
         	
         	// An absent preference reads as "", which skips the strip; only "true" in any case
         	// shows it.
         	if(Utils.getFromPrefs(getActivity(), "showcoupons", "").equalsIgnoreCase("true")){
	         	BaseAdapter mAdapter=new BaseAdapter() {
					
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						 // Each call inflates a new row and starts a new download for its
						 // position. The position is checked against the couponURL array that
						 // SettingsFragment holds at call time.
						 View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, null);
						 if(SettingsFragment.couponURL!=null && SettingsFragment.couponURL.length > position) {
							 new DownloadImageTask((ImageView) retval.findViewById(R.id.image))
		                     .execute(SettingsFragment.couponURL[position]);  //Fetching and downloading the coupons if requested by user
						 }
						 return retval;
					}
					
					@Override
					public long getItemId(int position) {
						return 0;
					}
					
					@Override
					public Object getItem(int position) {
						return null;
					}
					
					@Override
					public int getCount() {
						// A null couponURL array gives an empty strip.
						return SettingsFragment.couponURL != null ? SettingsFragment.couponURL.length : 0;
					}
				};
				HorizontalListView listview=(HorizontalListView)rootView.findViewById(R.id.listview);
				listview.setAdapter(mAdapter);
         	}
        	 
        }
        return rootView;
    }
}
