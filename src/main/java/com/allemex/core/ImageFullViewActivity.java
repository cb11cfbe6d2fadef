/*
 * Shows the image file named by the "path" extra in an ImageView under the same centered custom
 * action bar title the other screens use, and locks non-tablets to portrait.
 */
package com.allemex.core;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.constants.Constants;

public class ImageFullViewActivity extends  Activity{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_view);
        
	    ImageView image = (ImageView)findViewById(R.id.imgfullview);
	    
	    Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String path = bundle.getString("path");
		// decodeFile reads the file at full resolution. It returns null for a missing or
		// undecodable file, and setImageBitmap(null) then leaves the view empty.
		Bitmap bitmapone = BitmapFactory.decodeFile(path); 
		image.setImageBitmap(bitmapone);
		
		// Same rule as the other screens: portrait only when MainActivity's static tabletSize flag
		// is false.
		if( !MainActivity.tabletSize)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		 // The custom title view takes the place of the standard title. Icon, home and title
		 // display are switched off below so only this view shows.
		 LayoutInflater mInflater = LayoutInflater.from(this);
		 View customView = mInflater.inflate(R.layout.my_action_bar_center, null);
			
			Typeface tf = Typeface.createFromAsset(getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);

			TextView txtTitle=(TextView)customView.findViewById(R.id.title);
			txtTitle.setText("Daycare Portal App");
			txtTitle.setTypeface(tf);
			
			getActionBar().setIcon(null);
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			
			ColorDrawable colorDraw = new ColorDrawable();
			// The same fixed background color used by the other activities' action bars.
			colorDraw.setColor(0xff013351);
			getActionBar().setBackgroundDrawable(colorDraw);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(customView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
	}

}
