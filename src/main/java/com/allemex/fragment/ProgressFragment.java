/*
 * Shows one child's progress report as an expandable list of report sections plus an optional
 * multimedia group, with navigation arrows and a report date. onCreateView either parses a new
 * JSON payload into the static progressDetails array or, when the argument is null or "true",
 * reuses the array loaded earlier. parseProgressDetails then reads the entry at the "child" index
 * and returns either a message or the headers and grouped rows. Parsing also sets the static
 * previous/next flags and dates and the strreportOn text, which onCreateView reads afterwards.
 * getChildList lists the children's names from the same static array.
 */
package com.allemex.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.adapters.ExpandableListAdapter;
import com.allemex.core.ImageFullViewActivity;
import com.allemex.core.MainActivity;
import com.allemex.core.R;
import com.allemex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress fragment displays progress report
 */
public class ProgressFragment extends Fragment {

	/**
	 * Static, so a later view can reuse the loaded children without the JSON being passed again;
	 * getChildList also reads it.
	 */
	public static JSONArray progressDetails = null;
	static boolean  failed =false;
	static boolean isPreviousAvail =false;
	static boolean  isNextAvail = false;
	/**
	 * previous and next are set only when the entry has previous_on or next_on; otherwise they
	 * keep the value from an earlier parse.
	 */
	public static String previous;
	public static String next;
	CharSequence strreportOn = "";
	ExpandableListAdapter listAdapter;
	List<String> Headers;
	/**
	 * Sized to the multimedia item count by parseProgressDetails and read by mAdapter.
	 */
	String[] multimediaURL;
	HashMap<String, List<HashMap<String, String>>> childDataGrouped;
	String imageURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.expandable_layout_progress,
				container, false);		
		MainActivity.progress.show();
		ExpandableListView expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
		Bundle args = this.getArguments();
		String details = args.getString("progress");
		// Stays null when parsing throws, which the expansion check after the try block relies on.
		List<Object> result = null;
		JSONObject jsonObj =  new JSONObject();
		try {			
			if(details != null) {
				// "true" or a null argument means no new payload, so the previously loaded
				// progressDetails is used for the requested child.
				if(details.equals("true")) {
					failed = false;
				} else {			
					jsonObj = new JSONObject(details);
					if(jsonObj.getBoolean("status")) {
						failed = false;
						progressDetails = jsonObj.getJSONArray("children");
					} else {
						failed = true;
					}
				}
			} else {
				failed = false;
			}
			// When failed, jsonObj is the parsed response, so its message is shown; if the message
			// key is missing, the resulting exception is caught below.
			if(failed) {
				Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_LONG).show(); 
			} else {	
				// result holds either a single message String, when the entry has no report, or
				// the header list and the grouped rows.
				result = parseProgressDetails(args.getInt("child"));
				if(result.get(0) instanceof String) {
					Toast.makeText(getActivity(), result.get(0).toString(), Toast.LENGTH_LONG).show(); 
					expListView.setEmptyView(rootView.findViewById(android.R.id.empty));
				} else {
					listAdapter = new ExpandableListAdapter(getActivity(),
							(List<String>) result.get(0),
							(HashMap<String, List<HashMap<String, String>>>) result.get(1), false,
							true, false,false,null);
					expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							// Each row is a single-entry map, so the loop starts one activity.
							// Keys containing "video" open the URL with ACTION_VIEW; any other key
							// opens the full-screen image viewer with the path stored in
							// ExpandableListAdapter.imageList under that URL.
							HashMap<String, String> row = childDataGrouped.get(Headers.get(groupPosition)).get(childPosition);
							for (Map.Entry<String, String> pairs : row.entrySet())
							{
								if(pairs.getKey().contains("video")) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pairs.getValue()));
									startActivity(browserIntent);
								} else {
									Intent in = new Intent(getActivity(), ImageFullViewActivity.class);								
									in.putExtra("path",ExpandableListAdapter.imageList.get(pairs.getValue()));
									startActivity(in);
								}
							}
							return true;
						}
					});



					// These flags come from parseProgressDetails, so they are read only after it
					// runs; otherwise the arrows keep their layout visibility.
					if(isPreviousAvail) {
						ImageView img = (ImageView) rootView.findViewById(R.id.previous);
						img.setVisibility(View.VISIBLE);
					}
					if(isNextAvail) {
						ImageView img = (ImageView) rootView.findViewById(R.id.next);
						img.setVisibility(View.VISIBLE);
					}
					TextView reportOn = (TextView) rootView.findViewById(R.id.pgsreportdate);

					reportOn.setText(strreportOn);
					expListView.setAdapter(listAdapter);						
				}			
			}
		} catch (JSONException e) {
			// JSON errors are only logged; execution continues to the group expansion and the
			// progress dismissal below.
			e.printStackTrace();
		}

		// a result holding only a message has no groups to expand
		if(result !=null && result.size() >0 && result.get(0) instanceof List) {
			int len =((List<String>) result.get(0)).size();
			for (int i = 0; i < len; i++) {
				expListView.expandGroup(i);				
			}
		}
		MainActivity.progress.dismiss();
		return rootView;
	}

	/**
	 * Reads entry "child" of progressDetails; an index out of range throws JSONException.
	 */
	private List<Object> parseProgressDetails(int child) throws JSONException {

		List<Object> result = new ArrayList<Object>();
		List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();

		Headers = new ArrayList<String>();
		childDataGrouped = new HashMap<String, List<HashMap<String, String>>>();		
		JSONObject jsonObj = (JSONObject) progressDetails.get(child);
		if(jsonObj.has("previous_on")) {
			isPreviousAvail = true;
			previous = jsonObj.getString("previous_on");
		} else {
			isPreviousAvail = false;
		}
		if(jsonObj.has("next_on")) {
			isNextAvail = true;
			next = jsonObj.getString("next_on");
		} else {
			isNextAvail = false;
		}		
		// report_on is required even when there is no report; a missing key throws.
		strreportOn = Utils.getFromUnix(jsonObj.getString("report_on"),4);
		if(jsonObj.has("report")) {			
			// "order" lists the section names in display order, and "order2" maps each section to
			// its ordered field keys, so headers and rows follow the server's order rather than
			// HashMap order.
			JSONArray detailsOrder = jsonObj.getJSONArray("order");
			JSONObject order2 = jsonObj.getJSONObject("order2");
			JSONObject tempJsonMap = jsonObj.getJSONObject("report");
			String key;
			JSONObject jsonMap;
			HashMap<String, String> tempMap;


			for(int i =0; i < detailsOrder.length();i++){	
				// Sections whose value is not a JSONObject get neither a header nor rows here.
				if(tempJsonMap.get(detailsOrder.getString(i)) instanceof JSONObject) {
					jsonMap = (JSONObject) tempJsonMap.get(detailsOrder.getString(i));
					Headers.add(detailsOrder.getString(i));

					aList = new ArrayList<HashMap<String,String>>();
					JSONArray orderedInnerKeys = (JSONArray) order2.get(detailsOrder.getString(i));
					for(int t=0; t < orderedInnerKeys.length(); t++){
						key = (String)orderedInnerKeys.get(t);
						// Each field becomes its own single-entry row, keyed by the field name.
						tempMap = new HashMap<String, String>();	
						// JSON null becomes an empty string, and numeric values are turned into
						// text; any other value, a boolean or a decimal too, is read as text.
						if(jsonMap.isNull(key)) {
							tempMap.put(key, "");
						} else if(jsonMap.get(key) instanceof Integer) {
							tempMap.put(key,jsonMap.get(key).toString());
						} else if(jsonMap.get(key) instanceof Long) {
							tempMap.put(key,jsonMap.get(key).toString());
						}
						else {
							tempMap.put(key, jsonMap.getString(key));
						}

						aList.add(tempMap);
					}
					childDataGrouped.put(detailsOrder.getString(i), aList);
				}
			}
			if(tempJsonMap.has("Multimedia")) {

				// Multimedia is always the last group when present.
				Headers.add("Multimedia");
				aList = new ArrayList<HashMap<String,String>>();
				JSONArray multimedia = tempJsonMap.getJSONArray("Multimedia");
				multimediaURL = new String[multimedia.length()];
				for(int t=0;t<multimedia.length();t++) {
					jsonObj = multimedia.getJSONObject(t);
					HashMap<String, String> imagesList = new HashMap<String,String>();
					// The key is the major part of the content type plus the item index; for
					// example, "video/mp4" at index 2 gives "video2", which the click listener
					// checks for "video". The value is the item's url appended to a fixed host.
					imagesList.put(jsonObj.getString("content_type").split("/")[0]+t,"https://www.school-portal.example"+ jsonObj.getString("url"));
					aList.add(imagesList);
				}
				childDataGrouped.put("Multimedia", aList);
			}
			result.add(Headers);
			result.add(childDataGrouped);			

		} else {

			// Without a report, the result is just the entry's message, which onCreateView shows
			// as a toast.
			result.add(jsonObj.getString("message"));
		}
		return result;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	/**
	 * Returns two parallel arrays of equal length: each child's name, and an empty string for each
	 * child. progressDetails must already be loaded.
	 */
	public static List<String[]> getChildList()
			throws JSONException {
		String names[] = new String[progressDetails.length()];
		String blanks[] = new String[progressDetails.length()];
		for(int i=0; i < progressDetails.length(); i++) {
			JSONObject jsonObj = (JSONObject) progressDetails.get(i);
			names[i] = jsonObj.getString("name");
			blanks[i] = "";				
		}
		List<String[]> list = new ArrayList<String[]>();
		list.add(names);
		list.add(blanks);

		return list;
	}	
	
	/**
	 * Adapter over multimediaURL; each call to getView inflates a new viewitem and hands the URL
	 * at that position to a DownloadImageTask for its image view.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return multimediaURL.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.viewitem, null);
			new DownloadImageTask((ImageView) retval.findViewById(R.id.image)).execute(multimediaURL[position]);		

			return retval;
		}
	};
	

}
