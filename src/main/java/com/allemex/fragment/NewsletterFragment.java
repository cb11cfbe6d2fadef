/*
 * Shows newsletters from the server response in the arguments as an expandable list grouped by
 * publish date, with a loader footer below it. parseNewsLetterDetails builds the headers and rows
 * and sets hasmoreItems. onCreateView then passes that flag and the footer text view to the
 * ExpandableListAdapter. All groups start expanded, and tapping a row opens its link in
 * AboutActivity.
 */
package com.allemex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.adapters.ExpandableListAdapter;
import com.allemex.core.AboutActivity;
import com.allemex.core.MainActivity;
import com.allemex.core.R;
import com.allemex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsletterFragment extends Fragment{

	ExpandableListAdapter listAdapter;
	
	static List<String> Headers = new ArrayList<String>();
	public boolean hasmoreItems = false;
    static HashMap<String, List<HashMap<String,String>>> childDataGrouped = new HashMap<String, List<HashMap<String,String>>>();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.expandable_list_layout, container, false); 
        ExpandableListView expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp); 
      //Server response passed in through the arguments
        Bundle args = getArguments();
        String details = args.getString("newsletter");

        
      //Render Loader 
		FrameLayout footerLayout = (FrameLayout) inflater.inflate(R.layout.loader, null);
		final TextView footer = (TextView) footerLayout.findViewById(R.id.footer);
		// The footer is added before the adapter is set, which older platform versions require for
		// list footers.
		expListView.addFooterView(footerLayout);
		
		try {
			JSONObject jsonObj = new JSONObject(details);
			// A true status shows the shared progress dialog while the list is built. A false one
			// shows the server message and returns the empty list.
			if(jsonObj.getBoolean("status")) {
				MainActivity.progress.show();
			}else{
				Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
				MainActivity.progress.dismiss();
				return rootView;
			}
			
			//Parsing the data recieved to create grouped headers and childrens.
			List<Object> result = parseNewsLetterDetails(details);
			// hasmoreItems is read only after parseNewsLetterDetails has set it, so these two
			// steps must stay in this order.
			listAdapter = new ExpandableListAdapter(getActivity(), (List<String>) result.get(0), (HashMap<String, List<HashMap<String,String>>>)result.get(1), false, false, false,hasmoreItems,footer);
			expListView.setAdapter(listAdapter);
			expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
							int childPosition, long id) {
						MainActivity.progress.show();
						//Open the newsletter link of the pressed child in AboutActivity; the adapter also
						//holds the pages added later, and the link follows the subject's last "$"
						HashMap<String,String> map = (HashMap<String,String>) listAdapter.getChild(groupPosition, childPosition);
						Intent intent=new Intent(getActivity(),AboutActivity.class);
						String value = Utils.getValuesFromMap(map).split("#", 2)[1];
					    intent.putExtra("url", value.substring(value.lastIndexOf("$") + 1));
					    startActivity(intent);
						MainActivity.progress.dismiss();
						return true;
					}
			});
			 // Each parsed header gets its group expanded.
			 for(int i=0; i < ((List<String>) result.get(0)).size(); i++) {
			         expListView.expandGroup(i);
			   }
			MainActivity.progress.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This second dismiss also runs when a JSONException has skipped the one above.
		MainActivity.progress.dismiss();
        return rootView;
    } 
	
	// Parsing Newsletter details
	public List<Object> parseNewsLetterDetails(String details) throws JSONException{
		List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();
		Headers = new ArrayList<String>();
		childDataGrouped = new HashMap<String, List<HashMap<String,String>>>();
		List<Object> data= new ArrayList<Object>();
		JSONObject replyJson = new JSONObject(details);

		JSONArray newsletterdetails= replyJson.getJSONArray("newsletters");
		String header="";
		// Exactly 20 newsletters counts as a full batch with more possibly waiting. Any other
		// count, including more than 20, clears the flag.
		if(newsletterdetails.length() == 20) {
			hasmoreItems = true;
		} else {
			hasmoreItems = false;
		}
		// Newsletters that follow each other with the same date header (mode 4 of "published")
		// share a list, and a new header stores the previous list. For headers X, Y, Y the result
		// is X → [n0] and Y → [n1, n2].
		for (int i=0; i < newsletterdetails.length(); i++){
			JSONObject jsonObj = (JSONObject)newsletterdetails.get(i);
			HashMap<String,String> tempMap = new HashMap<String,String>();
			String value = Utils.getFromUnix(jsonObj.getString("published"),4);
			 if(!Headers.contains(value) && Headers.size()==0){
		        	Headers.add(value);
		        	 header =value;
		         }else if(!Headers.contains(value) && Headers.size() >0){
		        	 Headers.add(value);
		        	 childDataGrouped.put(header, aList);
		        	 aList = new ArrayList<HashMap<String,String>>(); 
		        	 header =value;
		         } 
			String time = Utils.getFromUnix(jsonObj.getString("published"),2);
			 // Each row maps the publish time (mode 2) to the subject and link joined by "$".
			 tempMap.put(time,jsonObj.getString("subject")+"$"+jsonObj.getString("link"));
			 aList.add(tempMap);
			 // The final group is stored only on the last item, and an empty array leaves both
			 // results empty.
			 if(newsletterdetails.length()-1<=i){
	        	 childDataGrouped.put(header, aList);
	         }
		}
		data.add(Headers);
		data.add(childDataGrouped);
		// The flag is also returned as the third element.
		data.add(hasmoreItems);
		return data;
	}
}
