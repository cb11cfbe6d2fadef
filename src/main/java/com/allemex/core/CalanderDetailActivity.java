/*
 * Shows one calendar event passed as a single "$"-separated string in the "details" extra. Field 1
 * becomes the custom action bar title, and every other field is written to the TextView that the
 * resources array maps to its index.
 */
package com.allemex.core;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.allemex.constants.Constants;

import java.util.Arrays;

public class CalanderDetailActivity extends Activity {
	
	
	/**
	 * Split index i goes to resources[i]. Slot 1 is 0 because that field is the title, so details
	 * should split into at most six parts.
	 */
	int [] resources = {R.id.caltitle, 0, R.id.caldesc,R.id.calday,R.id.start,R.id.end};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calander_detail);
        
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        String details =  bundle.getString("details");
        
        // String.split drops trailing empty strings. For example, "a$b$c$d$e$" gives five parts,
        // so the end view keeps its layout text.
        String [] strarray =  details.split("\\$");
        // A description that holds "$" itself is joined again: the three fields after it are
        // counted from the end.
        if (strarray.length > resources.length) {
        	// With eight parts p0 to p7, copyOfRange(2, 5) joins p2$p3$p4 into the description,
        	// and p5, p6 and p7 fill the day, start and end fields.
        	String desc = TextUtils.join("$", Arrays.copyOfRange(strarray, 2, strarray.length - 3));
        	strarray = new String[] {strarray[0], strarray[1], desc, strarray[strarray.length - 3],
        			strarray[strarray.length - 2], strarray[strarray.length - 1]};
        }
       
        // index 1 holds the title, shown in the action bar instead
        for( int i = 0; i<strarray.length;i++)
        {
        	if(i!=1){
        		TextView field = (TextView)findViewById(resources[i]);
        		field.setText(strarray[i]);
        	}
        }
        
        
        
        LayoutInflater mInflater = LayoutInflater.from(this);
		View customView = mInflater.inflate(R.layout.my_action_bar_center, null);
		Typeface tf = Typeface.createFromAsset(getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);

		TextView txtTitle=(TextView)customView.findViewById(R.id.title);
		// Needs at least two parts, since index 1 is read without a length check.
		txtTitle.setText(strarray[1]);
		txtTitle.setTypeface(tf);
        
		if( !MainActivity.tabletSize)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        getActionBar().setIcon(null);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		ColorDrawable colorDraw = new ColorDrawable();
		colorDraw.setColor(0xff013351);
		getActionBar().setBackgroundDrawable(colorDraw);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(customView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Click handler that closes this screen.
	 */
	public void home(View v){
		finish();
	}
	
}
