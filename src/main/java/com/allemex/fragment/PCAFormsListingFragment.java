/*
 * Lists forms from the server response in the arguments and opens a tapped form in AboutActivity.
 * parseForms rebuilds formList from the response. onCreateView then adds each model to a
 * FormListAdapter, which also gets a loader footer and a flag saying whether more forms may
 * follow.
 */
package com.allemex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.adapters.FormListAdapter;
import com.allemex.core.AboutActivity;
import com.allemex.core.MainActivity;
import com.allemex.core.R;
import com.allemex.model.FormListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCAFormsListingFragment extends Fragment {

	/**
	 * Static, so the list from the latest parse is shared by every instance.
	 */
	static List<String[]> result;
	List<FormListModel> formList = new ArrayList<FormListModel>();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_progress, container, false); 
        Bundle args = getArguments();
        String details = args.getString("forms");
       
      //Server response passed in through the arguments
    	if(details != null){
    		try {	
    			// A JSONException inside the loop stops parsing, but formList keeps the forms read
    			// before the failure and the list is still built from them.
    			parseForms(details);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    			  final ListView list= (ListView) rootView.findViewById(R.id.list);
    			  
    			  FrameLayout footerLayout = (FrameLayout) inflater.inflate(R.layout.loader, null);
    			  final TextView footer = (TextView) footerLayout.findViewById(R.id.footer);
    			  list.addFooterView(footerLayout);
    			  // Twenty or more forms sets the flag that more may follow, and the adapter
    			  // receives it along with the footer.
    			  FormListAdapter itemsAdapter = new FormListAdapter(getActivity(), footer, formList.size() >= 20);
    			  list.setAdapter(itemsAdapter);
    			  // Models are added after the adapter is attached, one per form, in response
    			  // order.
    			  for(final FormListModel m: formList)
    				  itemsAdapter.add(m);
    			  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			      @Override
    			      public void onItemClick(AdapterView<?> parent, View view,
    			              int position, long id) {

    			          FormListModel model = (FormListModel) list.getItemAtPosition(position);
    			          // The loader footer row holds no form.
    			          if (model == null)
    			        	  return;
    			          
    			          Intent intent=new Intent(getActivity(),AboutActivity.class);
    			          // The URL joins the portal host, the form's relative url and
    			          // MainActivity's device id as a query parameter; the form name is sent
    			          // as a second extra.
    			          intent.putExtra("url","https://portal.familyhub.example"+model.url+"?device_id="+MainActivity.deviceId);
    			          intent.putExtra("form",model.name);
    			          startActivity(intent);
    			      }
    			  });
    	}
    	else{
    		// With no response only a toast is shown and the list stays empty.
    		Toast.makeText(getActivity(), "No forms found",Toast.LENGTH_LONG).show();
    		return rootView;
    	}
        return rootView;
    }
	
	public List<String[]> parseForms(String details) throws JSONException{
		JSONObject replyJson = new JSONObject(details);

		JSONArray formsList= replyJson.getJSONArray("rapidfire_question_groups");
		result = new ArrayList<String[]>();
		String[] names = new String[formsList.length()];
		String[] desc = new String[formsList.length()];
		
		this.formList = new ArrayList<FormListModel>();
		for (int i=0; i < formsList.length(); i++){
			// Each array element wraps its form in a "rapidfire_question_group" object that holds
			// name, description and url.
			JSONObject form = formsList.getJSONObject(i).getJSONObject("rapidfire_question_group");
			this.formList.add(new FormListModel(form.getString("name"), form.getString("description"), form.getString("url")));
		}
		result.add(names);
		result.add(desc);
		return result;
	}
}
