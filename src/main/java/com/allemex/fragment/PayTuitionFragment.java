/*
 * Shows a parent's tuition invoices as an expandable list and opens a summary screen for a tapped
 * invoice. onCreateView reads a JSON string from the fragment arguments. When its status flag is
 * true, parsePayDetails turns the parent_invoices array into a header list and a header-to-rows
 * map, kept both in instance fields and in the static result list. The adapter is built from
 * result, while the click listener reads the same data through Headers and childDataGrouped, so
 * parsePayDetails must run before either is used. The shared progress dialog is shown on entry and
 * dismissed on every branch.
 */
package com.allemex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.allemex.adapters.ExpandableListAdapter;
import com.allemex.constants.Constants;
import com.allemex.core.MainActivity;
import com.allemex.core.PayTuitionSummaryActivity;
import com.allemex.core.R;
import com.allemex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay tuition fragment displays the parent's tuition invoices
 */
public class PayTuitionFragment extends Fragment {

	public static JSONArray payTuitionDet = null;
	 ExpandableListAdapter listAdapter;
	 List<String> Headers;
	 HashMap<String, List<HashMap<String, String>>> childDataGrouped;
	 List<HashMap<String,String>> summary = new ArrayList<HashMap<String,String>>();
	 /**
	  * After parsePayDetails this holds exactly two items: index 0 is the header list and index 1
	  * is the grouped rows; the casts in onCreateView depend on that order.
	  */
	 static List<Object> result = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.expandable_list_layout,
				container, false);			
        // show progress
		MainActivity.progress.show();
		ExpandableListView expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
		// A missing TUITION argument gives null and falls to the "No invoices found" branch.
		String details = getArguments().getString(Constants.TUITION);

		if(details != null) {
			try {
				JSONObject jsonObj = new JSONObject(details);
				// A missing status key or malformed JSON throws JSONException and ends in the
				// catch block, which shows the same message as absent data.
				if(jsonObj.getBoolean("status")) {
					parsePayDetails(details);
					// pass data into listadapter
					listAdapter = new ExpandableListAdapter(getActivity(),
							(List<String>) result.get(0),
							(HashMap<String, List<HashMap<String, String>>>) result.get(1), false,
							false, true,false,null); 
					expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {	
							// Rows are looked up by group header and then by position, in the same
							// order parsePayDetails inserted them; the whole one-entry map is
							// passed to Utils.getValuesFromMap for the summary screen.
							HashMap<String, String> map = childDataGrouped.get(Headers.get(groupPosition)).get(childPosition);
							Intent intent = new Intent(getActivity(),PayTuitionSummaryActivity.class);
							intent.putExtra("summary", Utils.getValuesFromMap(map));
							startActivity(intent);
							return true;
						}
					});

					expListView.setAdapter(listAdapter);

					// Every group is expanded, and there is at most one group, Unpaid or Paid.
					for(int i=0; i < ((List<String>) result.get(0)).size(); i++) {   
						expListView.expandGroup(i);
					}
					MainActivity.progress.dismiss();
				} else {
					Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
					MainActivity.progress.dismiss();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "No invoices found", Toast.LENGTH_LONG).show();
				MainActivity.progress.dismiss();
			}			
		} else {
			Toast.makeText(getActivity(), "No invoices found", Toast.LENGTH_LONG).show();
			MainActivity.progress.dismiss();
		}
		return rootView;
	}

	/**
	 * Rebuilds Headers, childDataGrouped and result from scratch on each call, so data from an
	 * earlier view is replaced.
	 */
	private void parsePayDetails(String details) throws JSONException {
		result = new ArrayList<Object>();	
		List<HashMap<String,String>> unpaid = new ArrayList<HashMap<String,String>>();	
		List<HashMap<String,String>> paid = new ArrayList<HashMap<String,String>>();

		Headers = new ArrayList<String>();
		childDataGrouped = new HashMap<String, List<HashMap<String, String>>>();		
		JSONObject jsonObj = new JSONObject(details);
		JSONArray tuitionDetails = jsonObj.getJSONArray("parent_invoices");
		// create the tuition dates displaying header and details of that particular child

		for(int i =0; i< tuitionDetails.length(); i++) {
			jsonObj =  tuitionDetails.getJSONObject(i);
			HashMap<String, String> tempMap = new HashMap<String, String>();
			String value = Utils.getFromUnix(jsonObj.getString("bill_period_from"),5) + " to " +Utils.getFromUnix(jsonObj.getString("bill_period_to"),5);
			// Each invoice becomes a one-entry map keyed by child name. Its value packs the fields
			// into '#'-separated parts in a fixed order: the list line, child name, plan name,
			// period, the tuition, convenience and gateway fee lines, the total, the payment
			// status and the URL. For a total_amount of 120, the first part reads "$120 for <from>
			// to <to>", with both dates formatted by Utils.getFromUnix style 5.
			tempMap.put(jsonObj.getString("child_name"),"$" + jsonObj.getString("total_amount") + " for " + value +"#" + jsonObj.getString("child_name")
					+ "#" + jsonObj.getString("plan_name") + "#" + Utils.getFromUnix(jsonObj.getString("bill_period_from"),5) + " - " +Utils.getFromUnix(jsonObj.getString("bill_period_to"),5)
					+ "#Tuition Fees\t\t\t\t\t    \t          $" + jsonObj.getString("tutition_fees") + "#Convenience Fees\t\t\t\t           $" +
					jsonObj.getString("convenience_fee") + "#Gateway Commission\t\t\t\t\t$" +
					jsonObj.getString("payment_gateway_commission") + "#$" + jsonObj.getString("total_amount") +
					"#" + jsonObj.getBoolean("payment_status")+ "#" + jsonObj.getString("url"));
			
			// payment_status decides the bucket; a missing key throws and aborts the whole parse.
			if(jsonObj.getBoolean("payment_status")) {
				paid.add(tempMap);
			} else {
				unpaid.add(tempMap);
			}
		}
		// Only one group is produced: Unpaid whenever any unpaid invoice exists, otherwise Paid.
		// With an empty array, neither group is added and the list shows no groups.
		if(unpaid.size() != 0) {
			childDataGrouped.put("Unpaid", unpaid);
			Headers.add("Unpaid");
		} else if(paid.size() != 0) {
			childDataGrouped.put("Paid", paid);
			Headers.add("Paid");
		}
		result.add(Headers);
		result.add(childDataGrouped);
	}

}
