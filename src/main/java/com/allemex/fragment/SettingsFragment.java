/*
 * Builds the settings screen with three switches: push alerts, coupons and calendar sync. Each
 * switch state is kept as a "true"/"false" string in preferences and restored each time the view
 * is created. Turning alerts on registers with Google Cloud Messaging on a background task and
 * sends the token to the server; turning them off asks for confirmation before unregistering. The
 * coupon and calendar switches start RequestTask downloads that report back to this fragment
 * through onResultsSucceeded, which tells the two replies apart by their text. Coupon image
 * strings end up in the static couponURL array.
 */
package com.allemex.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.allemex.constants.Constants;
import com.allemex.core.MainActivity;
import com.allemex.core.AlleMexActivity;
import com.allemex.core.R;
import com.allemex.utils.RequestTask;
import com.allemex.utils.ResultsListener;
import com.allemex.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResultsListener for both the coupon and the calendar requests, so one callback
 * receives either reply.
 */
public class SettingsFragment extends Fragment implements ResultsListener {

	/**
	 * Dialog shown during the coupon download; only the coupon switch creates it.
	 */
	ProgressDialog progress;
	/**
	 * Shared by all instances: holds the "image" value of each coupon from the last parse, in the
	 * server's order.
	 */
	public static String[] couponURL;
	/**
	 * Path segment placed between the device id and the registration id in the token URL.
	 */
	final String tokenUrl = "/push_token_android/";  
	/**
	 * Set by registerGCM on the UI thread; the background tasks create it themselves if it is
	 * still null.
	 */
	GoogleCloudMessaging gcm;
	/**
	 * Request code passed along with the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.activity_settings, container,false);
		final Context ctx = getActivity();

		final Switch notification = (Switch)rootView.findViewById(R.id.notify);
		// On first run the layout default is stored; afterwards the stored string is applied, and
		// anything but "true" reads as false. This comes before registering and before the listener
		// is set, so alerts turned off stay off and no confirm dialog opens.
		String toggleStatus = Utils.getFromPrefs(ctx,"pushenabled", null);
		if (toggleStatus == null ){
			Utils.saveToPrefs(getActivity(), "pushenabled", String.valueOf(notification.isChecked()));
		}else {
			notification.setChecked(Boolean.valueOf(Utils.getFromPrefs(ctx,"pushenabled", "")));
		}

		if (notification.isChecked()) {
			registerGCM();
		}

		notification.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The pref is written as off before the user confirms; pressing Cancel turns the
				// switch, and with it the pref, back on.
				Utils.saveToPrefs(ctx, "pushenabled", String.valueOf(isChecked));
				if (!isChecked) {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								new UnRegisterBackground().execute();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								notification.setChecked(true);
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("If you turn off this notification you may not receive important alerts").setPositiveButton("Ok", dialogClickListener)
					.setNegativeButton("Cancel", dialogClickListener).show();
				}

				if (isChecked) {
					registerGCM();
				}
			}
		});


		final Switch coupons = (Switch)rootView.findViewById(R.id.coupon);

		// This listener is set before the stored value is restored below, so restoring a value
		// that differs from the layout default fires it. A stored "true" therefore starts the
		// coupon download each time the view is created.
		coupons.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Utils.saveToPrefs(ctx, "showcoupons", String.valueOf(coupons.isChecked()));

				if (isChecked){
					progress = new ProgressDialog(getActivity());
					progress.setMessage("Loading...");
					progress.show();
					RequestTask couponsRequest = new RequestTask(progress);
					couponsRequest.setOnResultsListener(SettingsFragment.this);
					// The URL is the base, then the stored device id, then "/coupons"; the reply
					// arrives in onResultsSucceeded.
					couponsRequest.execute("https://app.daycare-portal.example/api/v1/parent/"
							+ Utils.getFromPrefs(getActivity(), Constants.DEVICEID, null) + "/coupons");
				}

			}
		});

		String couponStatus = Utils.getFromPrefs(ctx,"showcoupons", null);
		if (couponStatus == null){
			Utils.saveToPrefs(getActivity(), "showcoupons", String.valueOf(coupons.isChecked()));
		} else {
			coupons.setChecked(Boolean.valueOf(Utils.getFromPrefs(ctx,"showcoupons", "")));
		}

		final Switch calSync = (Switch)rootView.findViewById(R.id.syncal);
		// Also set before the stored value is restored, so a restored change runs this listener
		// too: a stored "true" on a switch that starts off requests the calendar again.
		calSync.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Utils.saveToPrefs(ctx, "calsyncenabled", String.valueOf(calSync.isChecked()));

				if (isChecked){
					// Uses MainActivity's shared progress dialog rather than this fragment's own.
					RequestTask request = new RequestTask(MainActivity.progress);
					request.setOnResultsListener(SettingsFragment.this);
					// The date range runs from Utils.getFirstorLastDayOfYear(true) to
					// Utils.getFirstorLastDayOfYear(false).
					request.execute("https://app.daycare-portal.example/api/v1/parent/"
							+ Utils.getFromPrefs(getActivity(), Constants.DEVICEID, null)
							+ "/calendar?start_time=" + Utils.getFirstorLastDayOfYear(true) + "&end_time="
							+ Utils.getFirstorLastDayOfYear(false));
				} else {
					// Turning sync off removes the calendar events through a new
					// AlleMexActivity instance.
					new AlleMexActivity().deleteCalEvents(getActivity());
				}
			}
		});

		String calsyncStatus = Utils.getFromPrefs(ctx,"calsyncenabled", null);
		if (calsyncStatus == null ){
			Utils.saveToPrefs(getActivity(), "calsyncenabled", String.valueOf(calSync.isChecked()));
		}else {
			calSync.setChecked(Boolean.valueOf(Utils.getFromPrefs(ctx,"calsyncenabled", "")));
		}

		return rootView;

	}

	@Override
	public void onResultsSucceeded(String result) {

		// Any reply whose text contains "coupons" is treated as the coupon list, and every other
		// reply goes to calendar sync with false as the third argument. For example,
		// {"coupons":[{"image":"a.png"}]} sets couponURL to {"a.png"} and closes the coupon
		// dialog.
		if (result.contains("coupons")){
			parseCoupons(result);
			progress.dismiss();
		} else {
			new AlleMexActivity().syncCalendar(result,getActivity(),false);
		}

	}

	/**
	 * Returns true only when Play services reports SUCCESS. For any other code it returns false,
	 * first showing the resolution dialog if the user can fix the error.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the messaging instance on the UI thread; registration and the token upload then run in
	 * RegisterBackground.
	 */
	private void registerGCM() {
		gcm = GoogleCloudMessaging.getInstance(getActivity());
		new RegisterBackground().execute();
	}

	/**
	 * Replaces couponURL with a new array sized to the "coupons" list. On a parse failure it only
	 * prints the trace. A missing or malformed list leaves the old array in place, while a bad
	 * entry leaves a new array with the earlier entries filled and the rest null.
	 */
	public static void parseCoupons(String details){
		JSONArray array;
		try {
			JSONObject parser = new JSONObject(details);
			array = parser.getJSONArray("coupons");
			//Parsing the JSONArray 
			couponURL = new String[array.length()];

			for ( int i = 0; i < array.length(); i++) {
				//Retrieving JSONObject just like retrieving elements from an array

				JSONObject jsonObj = array.getJSONObject(i);
				//Pulling items from the array
				couponURL[i] = jsonObj.getString("image");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers with the sender id from Constants, stores the id under "gcmregid", sends it to the
	 * server and shows the server's reply as a toast.
	 */
	class RegisterBackground extends AsyncTask<String, String, String> {
		// Taken when the task starts, since the user may leave this screen before it ends.
		final Context ctx = getActivity().getApplicationContext();

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when registration throws IOException, so onPostExecute gets "" and tells
			// of the failure.
			String msg = "";
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(ctx);
				}
				String regid = gcm.register(Constants.SENDER_ID);
				// The id is stored before the upload, so it is kept even if the server call fails.
				Utils.saveToPrefs(ctx, "gcmregid", regid);
				msg = sendRegistrationIdToBackend(regid);
			} catch (IOException ex) {

			}
			return msg;
		}

		/**
		 * Sends the id with a plain GET to the base, device id, tokenUrl and regid. For example,
		 * device "d1" and id "r1" give ".../parent/d1/push_token_android/r1". Any exception yields
		 * "", and a missing content stream yields "Did not work!". Neither parses as JSON, so
		 * onPostExecute then shows the server-problem toast.
		 */
		private String sendRegistrationIdToBackend(String regid) {
			String pushTokenUrl = "https://app.daycare-portal.example/api/v1/parent/"
					+ Utils.getFromPrefs(ctx, Constants.DEVICEID, null)
					+ tokenUrl + regid;
			String result = "";

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(pushTokenUrl);

				// Execute the request
				HttpResponse response = httpclient.execute(httpget);
				// Get hold of the response entity
				HttpEntity entity = response.getEntity();
				// Read the content stream
				InputStream instream = entity.getContent();
				if (instream != null) {
					result = convertInputStreamToString(instream);
				}else{
					result = "Did not work!";
				}

			}catch(Exception ex){
			}
			return result;
		}

		/**
		 * Joins the lines without their line breaks, which still leaves a JSON body parseable; the
		 * reader decodes with the platform default charset.
		 */
		private String convertInputStreamToString(InputStream inputStream) throws IOException{
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			while((line = bufferedReader.readLine()) != null)
				result += line;

			inputStream.close();
			return result;

		}

		/**
		 * Shows the server's "message" field as a toast, or a server problem when there is none.
		 */
		@Override
		protected void onPostExecute(String msg) {
			JSONObject obj;
			try {
				obj = new JSONObject(msg);
				Toast.makeText(ctx,obj.getString("message"),Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ctx, "Problem with the server....", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Unregisters from messaging after the user confirms. An IOException is swallowed, and with no
	 * onPostExecute nothing reports the outcome.
	 */
	class UnRegisterBackground extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(getActivity().getApplicationContext());
				}
				gcm.unregister();
			} catch (IOException ex) {

			}
			return msg;
		}
	}

}
