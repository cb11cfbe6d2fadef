/*
 * Supplies an expandable list in which each header title maps to a list of string maps, and flags
 * picked at construction choose the layouts: progress report (with a "multimedia" group shown as
 * images), tuition, calendar headers, or newsletters by default. In newsletter mode, binding the
 * last header sends a paged request through RequestTask. When it answers, onResultsSucceeded
 * merges the parsed page into the same header list and child map the caller passed in, then
 * refreshes the list. Static helpers write a bitmap as a PNG under external storage and register
 * it with MediaStore, using the context saved by the latest constructor call.
 */
package com.allemex.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.constants.Constants;
import com.allemex.core.MainActivity;
import com.allemex.core.R;
import com.allemex.fragment.NewsletterFragment;
import com.allemex.utils.RequestTask;
import com.allemex.utils.ResultsListener;
import com.allemex.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements ResultsListener {

    /**
     * Static, so every new adapter overwrites it; SaveImage reads it to register the file it
     * writes, so an adapter must have been built first.
     */
    private static Context _context;
    private List<String> _listDataHeader; // header titles
    // child data keyed by header title
    private HashMap<String, List<HashMap<String, String>>> _listDataChild;
    /**
     * Static and so shared by all instances; set by the constructor, cleared by notifyNoMoreItems
     * and reset after each page result.
     */
    static boolean hasMoreItems = false;
    boolean _isCalander;
    boolean _isProgress;
    /**
     * Each constructor call replaces this with a new empty map, for all instances.
     */
    public static HashMap<String ,String> imageList;
    TextView mFooter;
    boolean isTuition = false;
    /**
     * Number of the last page requested; it starts at 1 and is pre-incremented before each
     * request, so the first fetch asks for page 2.
     */
    int mPageSize = 1;
    // True while a page request is out, so rebinding the last header asks for no other page.
    boolean mLoading = false;
    public int count = 2 ;

    /**
     * Returns the public field count (2 unless set from outside), not the number of groups, which
     * getGroupCount gives.
     */
    public int getCount() {
        return count ;
    }

    /**
     * Keeps the given list and map themselves, so pages merged later also change the caller's
     * collections; a non-null footer is cleared.
     */
    public ExpandableListAdapter(Context context, List<String> listDataHeader,
            HashMap<String, List<HashMap<String, String>>> listChildData ,boolean isCalander ,boolean isProgress ,boolean isTuition ,boolean hasmore ,TextView footer) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this._isCalander = isCalander ;
        this._isProgress = isProgress ;
        this.isTuition = isTuition ;
        this.hasMoreItems = hasmore ;
        imageList = new HashMap<String, String>() ;
        if(footer != null) {
            this.mFooter = footer;
            mFooter.setText("");
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the header title at groupPosition, then that header's row at childPosition.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        HashMap<String, String> childData = (HashMap<String, String>) getChild(groupPosition, childPosition);
        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (convertView == null) {
        	if(_isProgress){
	            convertView = infalInflater.inflate(R.layout.fragment_progress_report_detail, null);
        	}
        	else {
        		if(isTuition){
        			convertView = infalInflater.inflate(R.layout.list_single, null);
        		}
        		else {
        			convertView = infalInflater.inflate(R.layout.fragment_newsletter, null);
				}
			}	
        }
        // In progress mode a view is inflated on every call, ignoring convertView, because
        // multimedia and other groups use different layouts and a recycled view may have the wrong
        // one.
        if(_isProgress){
        	if(_listDataHeader.get(groupPosition).equalsIgnoreCase("multimedia")){
        		convertView = infalInflater.inflate(R.layout.progress_multimedia, null);
        	}
        	else {
				convertView = infalInflater.inflate(R.layout.fragment_progress_report_detail, null);
			}
		}
         
        // Each entry writes to the same ImageView: a key containing "video" sets the play
        // drawable, and any other entry's value is downloaded as an image by DownloadImageTask.
        if(_isProgress && _listDataHeader.get(groupPosition).equalsIgnoreCase("multimedia")){
        	ImageView image =(ImageView) convertView.findViewById(R.id.imgview);
        	Iterator it = childData.entrySet().iterator();
        	while(it.hasNext()){
        	Map.Entry pairs = (Map.Entry)it.next();
        	if(pairs.getKey().toString().contains("video")){
        		image.setImageDrawable(_context.getResources().getDrawable(R.drawable.play));
        		continue;
        	}
        	new DownloadImageTask(image)
            .execute(pairs.getValue().toString());
        	}
        	return convertView;
        }
        
        
        // The label view depends on the mode: progresstime for newsletter and calendar rows,
        // progresskey for progress, childname for tuition.
        TextView txtChild = (TextView) convertView.findViewById(R.id.progresstime);
        if(_isProgress)
        txtChild = (TextView) convertView.findViewById(R.id.progresskey);
        else{
        	if(isTuition)
        		txtChild = (TextView) convertView.findViewById(R.id.childname);
        }
        // After the first key is written, txtChild is moved to the value view, so with a one-entry
        // map the key lands in the label and the value in the second view.
        Iterator it = childData.entrySet().iterator();
        while(it.hasNext()){
        	Map.Entry pairs = (Map.Entry)it.next();
        	txtChild.setText(pairs.getKey().toString());
        	txtChild = (TextView) convertView.findViewById(R.id.progressdesc);
        	if(_isProgress)
        	txtChild = (TextView) convertView.findViewById(R.id.progressvalue);
        	else{
        		if(isTuition)
        			txtChild = (TextView) convertView.findViewById(R.id.childage);
        	}
        	// Values are cut at the first separator: "$" outside tuition mode, "#" in tuition
        	// mode; for example "Field trip$2" shows "Field trip", and "Age 7#x" in tuition mode
        	// shows "Age 7".
        	if(pairs.getValue() != null && !isTuition && pairs.getValue().toString().contains("$")){
        		txtChild.setText(pairs.getValue().toString().split("\\$")[0]);
        	}
        	else if(isTuition){
        		txtChild.setText(pairs.getValue().toString().split("#")[0]);
        	}
        	else{
        		txtChild.setText(pairs.getValue().toString());
        	}
        	}

        return convertView;
    }
    /**
     * Because hasMoreItems is static, this stops paging for every instance, and it clears the
     * footer text.
     */
    public void notifyNoMoreItems() {
        hasMoreItems = false;
        mFooter.setText("");
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	
    	
    	// Binding the last header in newsletter mode triggers a fetch of the next page, once until
    	// its results arrive.
    	if(groupPosition == getGroupCount() - 1 && hasMoreItems && !mLoading && !isTuition && !_isCalander && !_isProgress){
			 // Set before the request goes out so later binds of the last header skip the fetch;
			 // onResultsSucceeded clears it.
			 mLoading = true;
			 RequestTask request = new RequestTask(MainActivity.progress);
		        request.setOnResultsListener(this);
		        // The device id comes from saved preferences; the pre-increment makes the first
		        // request page 2, then 3, and so on.
		        request.execute("https://api.schoolapp.example/api/v1/parent/"+Utils.getFromPrefs(_context,Constants.DEVICEID,null)+"/newsletters?page="+ ++mPageSize);
		        mFooter.setText("Loading...");
		}
    	
        String headerTitle = (String) getGroup(groupPosition);
        // Calendar mode uses its own header layout; all other modes share list_group.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(_isCalander)
            convertView = infalInflater.inflate(R.layout.calander_list_group, null);
            else  
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }
 
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
 
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    @Override
    public void onResultsSucceeded(String result) {
        // Footer and loading flag are reset before parsing, so a later bind of the last header can
        // fetch again even if this result fails to parse.
        mFooter.setText("");
        mLoading = false;
        List<String> newsLettersList = new ArrayList<String>() ;
        try {
        	JSONObject jsonObj = new JSONObject(result);
        	// The string "false" in the status field means there are no more pages, and paging
        	// stops. Any other value is parsed as a newsletter page.
        	if(jsonObj.getString("status").equalsIgnoreCase("false")){
        		Toast.makeText(_context,"No more newsletters found", Toast.LENGTH_LONG).show();
        		notifyNoMoreItems();
        	}
        	else {
        		// The newsletter parser returns a list whose index 0 holds header titles, index 1
        		// the child map and index 2 a Boolean for whether more pages exist.
        		NewsletterFragment fr = new NewsletterFragment();
				List<Object> data = fr.parseNewsLetterDetails(result);
				// The page is added below the listed ones; a day that the last page already
				// began gets the rest of its newsletters.
				HashMap<String, List<HashMap<String, String>>> pageChild = (HashMap<String, List<HashMap<String, String>>>) data.get(1);
				for (String header : (List<String>) data.get(0)) {
					// With headers [Mon, Tue] listed and a page of [Tue, Wed], Tue's new rows are
					// appended to its list and Wed is added at the end.
					if (_listDataHeader.contains(header)) {
						_listDataChild.get(header).addAll(pageChild.get(header));
					} else {
						_listDataHeader.add(header);
						_listDataChild.put(header, pageChild.get(header));
					}
				}
				// Called after the merge so the list redraws with the new groups and rows.
				notifyDataSetChanged();
				// A false has-more value from the parser ends paging and clears the footer.
				hasMoreItems = (Boolean) data.get(2);
				if(!hasMoreItems)
					notifyNoMoreItems();
			}              
        } catch (JSONException e) {
            // A parse error is only printed; the list stays as it was, and paging can resume on
            // the next bind.
            e.printStackTrace();
        }
    }
    
    
    
	/*Method to save image from bitmap to PCA dir*/
    public static String SaveImage(Bitmap finalBitmap) {

        // Creates the PCA folder under external storage if missing; mkdir makes only that one
        // level.
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/PCA");
        if (!folder.exists()) 
            folder.mkdir();

    	String DIRECTORY_SDCARD = Environment.getExternalStorageDirectory()
                + "/PCA";
    	
        // The name is PCA plus a random number, drawn again while that name is taken, so no save
        // overwrites an earlier file.
        Random generator = new Random();
        // The first try draws from 0 to 9999; each retry draws from the full non-negative int
        // range, so if PCA42.png exists another name is tried.
        int n = generator.nextInt(10000);
        String fname = "PCA"+n +".png";
        while (new File(DIRECTORY_SDCARD, fname).exists())
            fname = "PCA" + generator.nextInt(Integer.MAX_VALUE) + ".png";
        File file ;
		if (fname.startsWith("/")) {
		    file = new File(fname);
		}
		else {
		    file = new File(DIRECTORY_SDCARD, fname);
		}
        
        // A file that can't be written gives null, and nothing is registered.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // PNG is lossless, so the quality argument 0 has no effect on the output.
        finalBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The same absolute path is registered with the gallery and returned to the caller.
        addImageToGallery(DIRECTORY_SDCARD+"/"+fname,_context);
        return DIRECTORY_SDCARD+"/"+fname;
    
    }
    
    /**
     * Inserts a MediaStore row for the file with the current time as date taken, type image/png
     * and the path as its data column.
     */
    public static void addImageToGallery(String filePath, Context context) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
