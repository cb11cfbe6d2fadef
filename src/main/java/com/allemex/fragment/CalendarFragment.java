/*
 * Builds the month calendar screen from a server response passed in the fragment arguments.
 * onCreateView checks the response status, and parseCalendarDetails turns the event array into
 * date headers and per-header rows. An ExpandableListAdapter shows them with the first group open,
 * and tapping a row starts CalanderDetailActivity with that row's text. The static header and
 * group fields are replaced by each parse and shared by every instance.
 */
package com.allemex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.adapters.ExpandableListAdapter;
import com.allemex.core.CalanderDetailActivity;
import com.allemex.core.R;
import com.allemex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment{
	
	ExpandableListAdapter listAdapter;
	
	static List<String> Headers = new ArrayList<String>();
    static HashMap<String, List<HashMap<String,String>>> childDataGrouped = new HashMap<String, List<HashMap<String,String>>>();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_calendar, container, false);
        Bundle args = getArguments();
        TextView txtMonth = (TextView) rootView.findViewById(R.id.calmonthname);
        txtMonth.setText(args.getString("month"));
        ExpandableListView expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp); 
        
        
        //Server response passed in through the arguments
        String details = args.getString("calendar");
		// A missing "calendar" argument means no response arrived, so the month title shows above
		// an empty list.
		if(details == null){
			Toast.makeText(getActivity(), "Problem in server...", Toast.LENGTH_LONG).show();
			return rootView;
		}
		// If the status check itself fails to parse, the error is only printed and parsing still
		// runs below; if that fails too, the bare view is returned.
		try {
			JSONObject jsonObj = new JSONObject(details);
			if(jsonObj.getString("status").equalsIgnoreCase("false")){
				Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
				return rootView;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//Parsing the data recieved to create grouped headers and childrens.
		List<Object> result = null;
		try {
			result = parseCalendarDetails(details);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(result == null){
			return rootView;
		}
		// result holds the header list at index 0 and the header-to-rows map at index 1, in the
		// order parseCalendarDetails adds them.
		listAdapter = new ExpandableListAdapter(getActivity(), (List<String>) result.get(0), (HashMap<String, List<HashMap<String,String>>>)result.get(1), true, false,false,false,null);
		expListView.setAdapter(listAdapter);
		expListView.expandGroup(0);
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				
				//Open the event details of the pressed child
				HashMap<String,String> map = (HashMap<String,String>) listAdapter.getChild(groupPosition, childPosition);
				Intent intent=new Intent(getActivity(),CalanderDetailActivity.class);
			    // The extra is the part after the first "#" of what Utils.getValuesFromMap returns
			    // for the row map, so that text must contain a "#".
			    intent.putExtra("details", Utils.getValuesFromMap(map).split("#", 2)[1]);
			    startActivity(intent);
				return true;
			}
		});
        return rootView;
    } 
	
	//Parsing Calendar data
	private List<Object> parseCalendarDetails(String details) throws JSONException{
		// Events are grouped in runs that share a header. A new header stores the current list
		// under the previous header and starts a fresh one. For headers A, A, B this gives A →
		// [e0, e1] and B → [e2]. An event whose header appeared earlier but is not the current one
		// joins the current group.
		List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();
		List<Object> data = new ArrayList<Object>();
		Headers = new ArrayList<String>(); 
		childDataGrouped = new HashMap<String, List<HashMap<String,String>>>();
		JSONObject replyJson = new JSONObject(details);

		JSONArray calendarDetail= replyJson.getJSONArray("fullcalendar_engine_events");
		 String header="";
		for (int i=0; i < calendarDetail.length(); i++){
			JSONObject jsonObj = (JSONObject)calendarDetail.get(i);
			HashMap<String,String> tempMap = new HashMap<String,String>();
			String value = Utils.getFromUnix(jsonObj.getString("starttime"),4);
			 if(!Headers.contains(value) && Headers.size()==0){
		        	Headers.add(value);
		        	 header =value;
		         }else if(!Headers.contains(value) && Headers.size() >0){
		        	 Headers.add(value);
		        	 childDataGrouped.put(header, aList);
		        	 aList = new ArrayList<HashMap<String,String>>(); 
		        	 header =value;
		         } 
			String time = Utils.getFromUnix(jsonObj.getString("starttime"),2);
			 // Each row is a single-entry map from the start time (mode 2) to a "$"-joined string
			 // of title, two more start-time formats, description, and the "Start :" and "End   :"
			 // lines.
			 tempMap.put(time,jsonObj.getString("title")+"$"+Utils.getFromUnix(jsonObj.getString("starttime"),3)+"$"+jsonObj.getString("description")
					 +"$"+Utils.getFromUnix(jsonObj.getString("starttime"),1)+"$"+"Start : "+Utils.getFromUnix(jsonObj.getString("starttime"),2)+"$"
					 +"End   : "+Utils.getFromUnix(jsonObj.getString("endtime"),2));
			 aList.add(tempMap);
			 // The final group is stored only on the last event; without this its rows would be
			 // lost. An empty array leaves both results empty.
			 if(calendarDetail.length()-1<=i){
	        	 childDataGrouped.put(header, aList);
	         }
		}
		data.add(Headers);
		data.add(childDataGrouped);
		return data;
	}
}
