/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript enabled. A
 * WebChromeClient feeds load progress into a ProgressBar and hides the bar at 100. The action bar
 * title comes from the URL text and the extras. home() either closes the screen or starts
 * MainActivity, depending on the same URL and extras.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allemex.constants.Constants;

public class AboutActivity extends Activity{
	
	 private ProgressBar progressBar;
	private WebView mWebview ;
	/**
	 * Static, so it holds the URL of the most recently created instance, and home() tests that
	 * value.
	 */
	static String url;
	 /**
	  * Set only when the "form" branch of the title chain is taken. home() then finishes instead
	  * of starting MainActivity.
	  */
	 boolean isForms;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        Bundle bundle = getIntent().getExtras();
        // The intent must carry a "url" extra, because the value is dereferenced with toString()
        // right away.
        url = bundle.get("url").toString();
        mWebview = (WebView) findViewById(R.id.webview);
        // Installed before loadUrl so the progress of this first load is reported to the bar.
        mWebview. setWebChromeClient(new MyWebChromeClient());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        
        // MainActivity.tabletSize is a static flag; when it is false the screen is locked to
        // portrait.
        if( !MainActivity.tabletSize)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebview.loadUrl(url);
        progressBar.setProgress(0);
        
        LayoutInflater mInflater = LayoutInflater.from(this);
		View customView = mInflater.inflate(R.layout.my_action_bar_center, null);
		Typeface tf = Typeface.createFromAsset(getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);

		TextView txtTitle=(TextView)customView.findViewById(R.id.title);
		// The checks run in order: a newsletter URL, then a URL containing "invoice", then a
		// non-null "form" extra, otherwise "About". For example, a URL containing both
		// "newsletter" and "invoice" shows "Newsletters".
		if(url.contains( Constants.NEWSLETTER))
			txtTitle.setText("Newsletters");
		else if(url.contains("invoice"))
			txtTitle.setText("Pay Tuition");
		else if( bundle.getString("form") != null)
		{
			txtTitle.setText("Forms");
			isForms = true;
		}else
			txtTitle.setText("About");
		
		// Replaces whatever title the chain above chose. A missing "isPaytuition" extra reads as
		// false.
		if(bundle.getBoolean("isPaytuition")){
			txtTitle.setText("Paytuition");
		}
		
		
		txtTitle.setTypeface(tf);
        
        getActionBar().setIcon(null);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		
		ColorDrawable colorDraw = new ColorDrawable();
		colorDraw.setColor(0xff013351);
		getActionBar().setBackgroundDrawable(colorDraw);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(customView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        setValue(0);
        
	}
	
	
	public void home(View v){
		// Newsletter and form pages just close this activity. Any other page starts MainActivity.
		if(url.contains(Constants.NEWSLETTER) || isForms)
			finish();
		else{
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			
		}
	}
	
	
	 public void setValue(int progress) {
	        this.progressBar.setProgress(progress);
	    }

	    private class MyWebChromeClient extends WebChromeClient {
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            AboutActivity.this.setValue(newProgress);
	            // Hides the bar at full progress. Nothing here makes it visible again for later
	            // page loads.
	            if(newProgress==100){
	            	progressBar.setVisibility(View.INVISIBLE);
	            }
	            super.onProgressChanged(view, newProgress);
	        }

	    }

}
