/*
 * Fetches a bitmap from the first URL in the background and puts it in the view once back on the
 * main thread. A failed download or undecodable data gives null, and the view keeps its old image.
 */
package com.allemex.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the main thread and shows it in the given view.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	ImageView bmImage;
	/**
	 * Set in doInBackground, so subclasses can read it in onPostExecute.
	 */
	protected String url;

	public DownloadImageTask(ImageView bmImage) {
		this.bmImage = bmImage;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		url = urls[0];
		Bitmap bitmap = null;
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			bmImage.setImageBitmap(result);
		}
	}
}
