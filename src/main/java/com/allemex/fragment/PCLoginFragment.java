/*
 * Login screen that checks a pin entered by the user, then moves on to MainActivity. The pin check
 * and a calendar sync request both report to the same onResultsSucceeded. isCalSync is set before
 * each request so the callback knows which response it is handling. A verified pin is saved to
 * preferences before getCalendar runs.
 */
package com.allemex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allemex.constants.Constants;
import com.allemex.core.MainActivity;
import com.allemex.core.AlleMexActivity;
import com.allemex.core.R;
import com.allemex.utils.RequestTask;
import com.allemex.utils.ResultsListener;
import com.allemex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PCLoginFragment extends Fragment implements ResultsListener {
	EditText txtCode;
	boolean isCalSync = false;
	String code = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_login, container, false);
	    Button btnSubmit = (Button) view.findViewById(R.id.login);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);
		btnSubmit.setTypeface(font);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClicked(v);
			}
		});
		txtCode = (EditText) view.findViewById(R.id.code);
		return view;
	}
	
	/**
	 * The platform re-creates fragments through a public no-argument constructor.
	 */
	public PCLoginFragment(){}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	//Onclick of login button below actions would be performed
	public void buttonClicked(View v) {
		// The pin is kept in code so it can be saved once the server accepts it.
		code = txtCode.getText().toString();
		isCalSync = false;
		RequestTask request = new RequestTask(AlleMexActivity.progress);
		request.setOnResultsListener(this);
		request.execute("https://portal.familyhub.example/api/v1/resource/authorize?device_id="+Utils.getFromPrefs(getActivity(), Constants.DEVICEID, null)+"&otp_pin="+code);
	}

	@Override
	public void onResultsSucceeded(String result) {
		//Response of the calendar sync request
		if(isCalSync) {
			// A sync response goes to syncCalendar on a new AlleMexActivity, together with the
			// current activity.
			AlleMexActivity activity = new AlleMexActivity();
			activity.syncCalendar(result, getActivity(), false);
		} else if(result.toLowerCase().contains(Constants.SUCCESS)){ //Pin verified: save it and fetch the calendar
			Utils.saveToPrefs(getActivity(), Constants.PREFS_CODE, code);
			getCalendar();
		} else { //If pin verification fails display error massage to user
			try {
				JSONObject jsonObj = new JSONObject(result);
				Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Problem with the server....", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	//Requests a calendar sync if it was not synced yet, then starts MainActivity
	public void getCalendar(){
		String isSynced = Utils.getFromPrefs(getActivity(), "isCalSynced", "");
		// An empty "isCalSynced" preference, including an absent one, starts a sync request. Its
		// range runs from Utils.getFirstorLastDayOfYear(true) to
		// Utils.getFirstorLastDayOfYear(false).
		if(isSynced.equals("")){
			isCalSync = true;
			RequestTask request = new RequestTask(AlleMexActivity.progress);
		    request.setOnResultsListener(this);
		    request.execute("https://portal.familyhub.example/api/v1/parent/"+ Utils.getFromPrefs(getActivity(), Constants.DEVICEID, null)+"/calendar?start_time="
				 +Utils.getFirstorLastDayOfYear(true)+"&end_time="+Utils.getFirstorLastDayOfYear(false));
		}
		// MainActivity starts right away, without waiting for the sync response.
		Intent intent=new Intent(getActivity(),MainActivity.class);
		startActivity(intent);
	}
}
