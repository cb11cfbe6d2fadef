package com.allemex.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Downloads a multimedia image, shows it and records its saved copy in
 * ExpandableListAdapter.imageList under its URL.
 */
public class DownloadImageTask extends com.allemex.fragment.DownloadImageTask {

	public DownloadImageTask(ImageView bmImage) {
		super(bmImage);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Runs after the parent shows the bitmap; a failed download leaves imageList untouched.
		super.onPostExecute(result);
		// url holds the address that doInBackground fetched.
		if (result != null) {
			ExpandableListAdapter.imageList.put(url, ExpandableListAdapter.SaveImage(result));
		}
	}
}
