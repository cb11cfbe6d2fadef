/*
 * Shows form entries in a list and loads them in pages. Binding the last row while more items
 * remain requests the next forms page through RequestTask and shows a loading footer.
 * onResultsSucceeded parses each entry of "rapidfire_question_groups" into a FormListModel and
 * appends it. Paging ends when the status field says "false" or a page brings fewer than 20 forms.
 */
package com.allemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.constants.Constants;
import com.allemex.core.MainActivity;
import com.allemex.core.R;
import com.allemex.model.FormListModel;
import com.allemex.utils.RequestTask;
import com.allemex.utils.ResultsListener;
import com.allemex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormListAdapter extends ArrayAdapter<FormListModel> implements ResultsListener {
	/**
	 * Last page requested; pre-incremented per request, so the first fetch asks for page 2.
	 */
	private int mPageSize = 1;
    private boolean mHasMoreItems;
    // True while a page request is out, so rebinding the last row asks for no other page.
    private boolean mLoading;
    private final TextView mFooter;
    Context ctx;

    public FormListAdapter(Context context, TextView footer, boolean hasMoreItems) {
        // The layout passed here is not used for rows; getView inflates fragment_forms itself.
        super(context, android.R.layout.two_line_list_item);
        mFooter = footer;       
        this.mHasMoreItems = hasMoreItems;
        this.ctx = context;
    }

    public void notifyNoMoreItems() {
        mHasMoreItems = false;
        mFooter.setText("");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fires when the last row is bound while more items remain, once until the results land.
        if (position == getCount() - 1 && mHasMoreItems && !mLoading) {
            mLoading = true;
            RequestTask request = new RequestTask(MainActivity.progress);
            request.setOnResultsListener(this);
            request.execute("https://api.schoolapp.example/api/v1/parent/"+Utils.getFromPrefs(ctx,Constants.DEVICEID,null)+"/forms?page="+ ++mPageSize);
            mFooter.setText("Loading . . .");
        }
        // Clears the footer on any bind once paging has ended.
        if (!mHasMoreItems) {
            mFooter.setText("");
        }

        // Only a newly inflated row gets a Holder; recycled rows reuse theirs, so the two views
        // are looked up once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_forms, parent, false);
            TextView t1 = (TextView) convertView.findViewById(R.id.formname);
            TextView t2 = (TextView) convertView.findViewById(R.id.formdesc);
            convertView.setTag(new Holder(t1, t2));
        }

        FormListModel p = getItem(position);
        Holder h = (Holder) convertView.getTag();
        h.t1.setText(p.name);
        h.t2.setText(p.desc);
        return convertView;
    }

    /**
     * Caches the name and description views of one row.
     */
    private static class Holder {
        public final TextView t1;
        public final TextView t2;

        private Holder(TextView t1, TextView t2) {
            this.t1 = t1;
            this.t2 = t2;
        }
    }
    
    @Override
    public void onResultsSucceeded(String result) {
        mFooter.setText("");
        // Cleared first so a later bind of the last row can fetch again even if parsing fails.
        mLoading = false;
        try {
        	JSONObject jsonObj = new JSONObject(result);
        	if(jsonObj.getString("status").equalsIgnoreCase("false")){
        		Toast.makeText(ctx,"No more items found", Toast.LENGTH_LONG).show();
        		notifyNoMoreItems();
        	}
        	else {
        		JSONArray formsList = jsonObj.getJSONArray("rapidfire_question_groups");
                // All models are built before any is added, so a missing name, description or url
                // throws before the adapter changes and the page is dropped whole.
                List<FormListModel> list = new ArrayList<FormListModel>() ;
				for(int i =0 ;i< formsList.length() ;i++){
					JSONObject form = formsList.getJSONObject(i).getJSONObject("rapidfire_question_group");  
					list.add(new FormListModel(form.getString("name"),form.getString("description"),form.getString("url")));
       	   	   }
				for(FormListModel p : list){
	                 add(p);
				}
				notifyDataSetChanged();
				// Full pages are taken to hold 20 forms: a page of 20 allows another fetch, while
				// a page of 7 ends paging.
				if(list.size()<20){
					notifyNoMoreItems();
				}
			}
        	}
         catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
