/*
 * Lists message conversations from a server response in the arguments and opens one on tap.
 * parseMessageDetails fills two parallel arrays of recipient names and conversation ids. A tap
 * uses its position in both to request that conversation's messages, and onResultsSucceeded
 * handles the reply. recipient_name is stored before the request so the callback can use it when
 * no messages come back.
 */
package com.allemex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.allemex.constants.Constants;
import com.allemex.core.MainActivity;
import com.allemex.core.MessageActivity;
import com.allemex.core.R;
import com.allemex.utils.RequestTask;
import com.allemex.utils.ResultsListener;
import com.allemex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends Fragment implements ResultsListener{

	ListView listView;
	String[] conversationIds;
	/**
	 * Static, so the array from the latest parse is shared by all instances, while conversationIds
	 * belongs to each instance.
	 */
	static String[] recipients;
	public static String recipient_name;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        Bundle args = getArguments();
        
        //Server response passed in through the arguments
		String details = args.getString("messages");
		// With no response the view is returned without a list or click handler.
		if(details == null){
			Toast.makeText(getActivity(), "Problem with the server....", Toast.LENGTH_LONG).show();
			return rootView;
		}
		listView = (ListView) rootView.findViewById(R.id.list);
		
		try {
			JSONObject jsonObj = new JSONObject(details);
			// A false status shows the server's message instead of the list.
			if(!jsonObj.getBoolean("status")) {
				Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
				return rootView;
			}
			MainActivity.progress.show();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
		             android.R.id.text1, parseMessageDetails(details));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
			      recipient_name = recipients[position];
			     RequestTask request = new RequestTask(MainActivity.progress);
			     request.setOnResultsListener(MessagesFragment.this);
				 // The URL carries the device id from preferences and the tapped conversation id,
				 // and always asks for page 1.
				 request.execute("https://portal.familyhub.example/api/v1/parent/" + Utils.getFromPrefs(getActivity(), Constants.DEVICEID, null)+
						 "/conversation/"+conversationIds[position]+"/messages?page=1");
			    }
			  });
			MainActivity.progress.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        return rootView;
    }
	
	//Parsing received messages
	private String[] parseMessageDetails(String details) throws JSONException{
		JSONObject replyJson = new JSONObject(details);

		JSONArray conversations= replyJson.getJSONArray("conversations");
		// Both arrays are sized to the conversation count and filled at the same index, so list
		// position i matches conversationIds[i].
		recipients = new String[conversations.length()];
		conversationIds = new String[conversations.length()];
		for (int i=0; i < conversations.length(); i++){
			JSONObject jsonObj = (JSONObject)conversations.get(i);
			recipients[i] = jsonObj.getString("recipient_name");
			conversationIds[i] = jsonObj.getString("conversation_id");
		}
		return recipients;
	}

	//Callback from the async task with the messages of a conversation. Starts MessageActivity with the messages, or with the sender name when none were returned.
	@Override
	public void onResultsSucceeded(String result) {
		try {
			// A reply that does not parse only prints the error, and no activity is started.
			JSONObject jsonObj = new JSONObject(result);
			Intent intent=new Intent(getActivity(),MessageActivity.class);
			if(jsonObj.getBoolean("status")) {
			    intent.putExtra("messages", result);
			}else{
				intent.putExtra("sender_name", recipient_name);
			}
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
