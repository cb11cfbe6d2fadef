/*
 * Fetches the given URLs through Utils.getConnection in the background while the given dialog
 * shows. Afterwards it dismisses the dialog and passes the text to the listener on the main
 * thread.
 */
package com.allemex.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;

public class RequestTask extends AsyncTask<String, String, String>{
	/**
	 * Must be set through setOnResultsListener before the task finishes, because onPostExecute
	 * calls it without a check.
	 */
	ResultsListener listener;
	ProgressDialog dialog, progress;

	public RequestTask(ProgressDialog progress) {
		this.progress = progress;
	}

	public void setOnResultsListener(ResultsListener listener){
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... uri) {
		return Utils.getConnection(uri);
	}

	@Override
	protected void onPostExecute(String result) {
		progress.dismiss();

		//Common interface mechanism to handle the results from this task at Main Thread
		listener.onResultsSucceeded(result);
	}

	@Override
	protected void onPreExecute() {
		progress.show();
	}  
}
