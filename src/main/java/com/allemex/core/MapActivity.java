package com.allemex.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows the day care at its "lat" and "long" extras in the device's map app.
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras default to 0, so the map then opens at 0,0.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("long", 0);
		// The q part drops a pin at the same point. This activity then finishes, leaving only the
		// map app.
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng)));
		finish();
	}
}
