/*
 * Shows staff contacts in an expandable list, grouped as directors, assistant directors and
 * teachers, from the JSON in the "contacts" extra. Tapping a contact records its name and
 * conversation id, then starts a RequestTask for page 1 of that conversation's messages.
 * onResultsSucceeded opens MessageActivity. It passes the name and id when the response status is
 * "false", or the whole response otherwise. The static MainActivity.progress dialog is given to
 * each request and dismissed at the end of onCreate.
 */
package com.allemex.core;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import com.allemex.adapters.SimpleExpandableListAdapter;
import com.allemex.constants.Constants;
import com.allemex.utils.RequestTask;
import com.allemex.utils.ResultsListener;
import com.allemex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsListActivity extends Activity implements ResultsListener{
	
	ExpandableListView expListView;
	
	SimpleExpandableListAdapter listAdapter;
	
	/**
	 * Maps each group title to its contact names in JSON order. It is parallel, position for
	 * position, to conversation_ids.
	 */
	HashMap<String, List<String>> listDataChild;
	
	/**
	 * Maps each group title to "name#conversation_id" strings at the same indices as
	 * listDataChild, so one child position looks up both.
	 */
	public HashMap<String, List<String>> conversation_ids;
	
	List<String> listDataHeader;
	
	/**
	 * Overwritten on each child click and read later in onResultsSucceeded, so they always
	 * describe the last tapped contact.
	 */
	String sender = "",conversationId = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandable_list_layout);
        
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        try {
			// A JSONException is only printed. The header list and both maps are created before
			// the JSON is parsed, so the adapter still receives them, possibly with groups missing
			// from the maps.
			parseContacts(bundle.getString("contacts"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
     // setting list adapter
		listAdapter = new SimpleExpandableListAdapter(this, listDataHeader, listDataChild);
		expListView.setAdapter(listAdapter);
        
        
        
		expListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				sender = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
				String convID = conversation_ids.get(listDataHeader.get(groupPosition)).get(childPosition);
				// Keeps the text after the last "#", so a name containing "#" still yields the id.
				// For example, "Ann#B#42" gives "42".
				conversationId =  convID.substring(convID.lastIndexOf("#") + 1);
				RequestTask request = new RequestTask(MainActivity.progress);
				request.setOnResultsListener(ContactsListActivity.this);
				// Path is SERVER_URL + URL_PCA + the stored device id +
				// "/conversation/<id>/messages?page=1". null is the default passed to getFromPrefs
				// when no id is stored.
				request.execute(Constants.SERVER_URL+Constants.URL_PCA+Utils.getFromPrefs(ContactsListActivity.this, Constants.DEVICEID, null)+"/conversation/"+conversationId+"/messages?page=1");
				
				return true;
			}
		});
		
		
		
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View customView = mInflater.inflate(R.layout.my_action_bar_center, null);
		Typeface tf = Typeface.createFromAsset(getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);

		TextView txtTitle=(TextView)customView.findViewById(R.id.title);
		txtTitle.setText("Contacts");
		txtTitle.setTypeface(tf);
        if( !MainActivity.tabletSize)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        getActionBar().setIcon(null);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		ColorDrawable colorDraw = new ColorDrawable();
		colorDraw.setColor(0xff013351);
		getActionBar().setBackgroundDrawable(colorDraw);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(customView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		// Dismisses the shared static dialog once the list and action bar are set up.
		MainActivity.progress.dismiss();
	}
	
	/**
	 * Header j pairs with category[j] by index, so the two arrays must stay in the same order.
	 * Each category key must be a JSON array; otherwise getJSONArray throws and the later groups
	 * are left unset. Each contact needs both "name" and "conversation_id".
	 */
	private void parseContacts(String details) throws JSONException
	 {
		
		// preparing list data
		listDataHeader = new ArrayList<String>();
		
		listDataHeader.add("Directors");
		listDataHeader.add("Assistant Directors");
		listDataHeader.add("Teachers");
		
		String [] category = {"directors","asst_directors","teachers"};
		
		listDataChild = new HashMap<String, List<String>>();
		conversation_ids = new HashMap<String, List<String>>();
		
		 JSONObject jsonObj = new JSONObject(details);
		
		 for(int j = 0;j<category.length;j++)
		 {
			 List<String> names = new ArrayList<String>();
			 List<String> conId = new ArrayList<String>();
			 JSONArray contacts = jsonObj.getJSONArray(category[j]);
			 
			 for(int i =0;i<contacts.length();i++){
				 JSONObject contact = (JSONObject)contacts.get(i);
				 names.add(contact.getString("name"));
				 // Stored as "name#id"; the click handler keeps only the part after the last "#".
				 conId.add(contact.getString("name")+"#"+contact.getString("conversation_id"));
			 }
			 
			 listDataChild.put(listDataHeader.get(j), names);
			 conversation_ids.put(listDataHeader.get(j), conId);
		 }
		
		
		
	 }
	
	public void home(View v){
		finish();
	}


	@Override
	public void onResultsSucceeded(String result) {
		
		try
		{
			JSONObject eventObj = new JSONObject(result);
			Intent intent = new Intent(this,MessageActivity.class);
			
				// A status of "false", in any letter case, sends only the sender name and
				// conversation id. Any other value passes the whole response as "messages". A
				// response without "status" throws before any activity starts.
				if(eventObj.getString("status").equalsIgnoreCase("false"))
				{
					intent.putExtra("sender_name", sender);
					intent.putExtra("conversationId", conversationId);
					startActivity(intent);
				
				}else{
					
					intent.putExtra("messages", result);
					startActivity(intent);
				}
			
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

}
