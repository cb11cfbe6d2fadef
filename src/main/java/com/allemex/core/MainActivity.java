/*
 * Hosts the app's drawer-driven main screen. Each drawer tap, menu button or launch extra records
 * a screen code in the static position field and starts a RequestTask. Its reply comes back to
 * onResultsSucceeded, which routes it by the same code to displayView, and that method swaps the
 * fragment in frame_container or starts another activity. Because the code is read when the reply
 * arrives, it is set alongside each request, and a newer request replaces it. Parent details, the
 * chosen month and the chosen child live in static fields shared with fragments and later visits.
 * A reply containing "Signed Out" bypasses this routing, clears preferences, starts
 * AlleMexActivity and finishes.
 */
package com.allemex.core;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.allemex.adapters.NavDrawerListAdapter;
import com.allemex.constants.Constants;
import com.allemex.fragment.CalendarFragment;
import com.allemex.fragment.HomeFragment;
import com.allemex.fragment.ListMonthsFragment;
import com.allemex.fragment.MessagesFragment;
import com.allemex.fragment.NewsletterFragment;
import com.allemex.fragment.PCAFormsListingFragment;
import com.allemex.fragment.PayTuitionFragment;
import com.allemex.fragment.ProgressFragment;
import com.allemex.fragment.SettingsFragment;
import com.allemex.model.NavDrawerItem;
import com.allemex.model.ParentChildDetailModel;
import com.allemex.utils.RequestTask;
import com.allemex.utils.ResultsListener;
import com.allemex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the ResultsListener for its own requests, so every reply it asks for lands
 * in onResultsSucceeded.
 */
public class MainActivity extends Activity implements ResultsListener{

	/**
	 * Application context, set in onCreate; displayView uses it to start ContactsListActivity.
	 */
	public static Context ctx;

	/**
	 * Read from preferences on each onCreate and spliced into every request path; it is null if
	 * the key was never stored.
	 */
	public static String deviceId;
	/**
	 * Screen codes: 0 to 8 match drawer rows, 9 opens the contacts list, 11 follows sign-out, 33
	 * opens a pushed conversation, and 41 means calendar data, which is shown as row 4.
	 */
	static int position = 0;
	/**
	 * True when the isTablet resource says so; phones are locked to portrait in onCreate.
	 */
	public static boolean tabletSize;
	/**
	 * Single dialog handed to every RequestTask and shown around fragment swaps in displayView; a
	 * new one is made on each onCreate.
	 */
	public static ProgressDialog progress;
	/**
	 * Parsed once from the information reply. showmap and callOnClick read it, and drawer row 0
	 * skips the fetch while it is set.
	 */
	public static ParentChildDetailModel detail = null;
	/**
	 * Month label last chosen on the calendar; when it is empty, displayView fills in
	 * Utils.getMonthForInt(0) before use.
	 */
	public static String calMonthSelected = "";
	/**
	 * Child index passed to ProgressFragment and ProgressActivity; it is set from the launch extra
	 * "child".
	 */
	public static int progressChildSelected = 0;
	
	/**
	 * Name from a push launch, sent to MessageActivity as sender_name when the conversation reply
	 * has a false status.
	 */
	String recipient_name = "";
	/**
	 * Set to this in onCreate, so menu listeners and inner classes register the current activity
	 * for replies.
	 */
	static ResultsListener listener;
	
	/**
	 * Order matters: indices 0 to 2 pick the daily, weekly and incident endpoints in
	 * showReportTypes, while Cancel at index 3 matches no case and only closes the dialog.
	 */
	protected CharSequence[] progressReportOptions = { "Daily Report", "Weekly Report", "Incident Report", "Cancel" };

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	// nav drawer title
	private CharSequence mDrawerTitle;

	// used to store app title
	private CharSequence mTitle;

	// slide menu items
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;

	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	
	RequestTask requestDetails;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		// Must run before any request is built, since every request URL embeds deviceId.
		deviceId = Utils.getFromPrefs(this, Constants.DEVICEID, null);
		
		boolean bCheckInternetConnectivity = checkInternetConnection();

		// finish() only schedules closing, so the rest of onCreate still runs.
		if (!bCheckInternetConnectivity) {

			Toast.makeText(MainActivity.this,
					"Please ensure that you have a internet connectivity",
					Toast.LENGTH_SHORT).show();

			finish();
		}
		
		ctx = getApplicationContext();

		tabletSize = getResources().getBoolean(R.bool.isTablet);
		
		// Phones get a fixed portrait layout. Tablets may rotate, and onConfigurationChanged
		// passes those changes to the drawer toggle.
		if(!tabletSize)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		listener = this;
		
		progress = new ProgressDialog(MainActivity.this);
		progress.setMessage("Loading...");

		// Both start as the activity title. setTitle later replaces mTitle, which the drawer
		// restores on close, while mDrawerTitle stays fixed.
		mTitle = mDrawerTitle = getTitle();

		// load slide menu items
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

		// nav drawer icons from resources
		navMenuIcons = getResources()
				.obtainTypedArray(R.array.nav_drawer_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		navDrawerItems = new ArrayList<NavDrawerItem>();

		// adding nav drawer items to array
		for(int i=0 ;i < navMenuTitles.length;i++){
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[i], navMenuIcons.getResourceId(i, -1)));
		}

		// Recycle the typed array
		navMenuIcons.recycle();
		

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// setting the nav drawer list adapter
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);
		

		// The toggle swaps titles and calls invalidateOptionsMenu, so onPrepareOptionsMenu
		// re-reads position each time the drawer opens or closes.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, // menu icon
				R.string.app_name, // nav drawer open - description for accessibility
				R.string.app_name // nav drawer close - description for accessibility
		) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				// calling onPrepareOptionsMenu() to show action bar icons
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				// calling onPrepareOptionsMenu() to hide action bar icons
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setIcon(null);
        getActionBar().setDisplayShowCustomEnabled(true);

        ColorDrawable colorDraw = new ColorDrawable();
        colorDraw.setColor(0xff013351);
        getActionBar().setBackgroundDrawable(colorDraw);
        
	    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,ActionBar.DISPLAY_SHOW_CUSTOM);
	    
    	getActionBar().setHomeButtonEnabled(true);
    	getActionBar().setDisplayHomeAsUpEnabled(true);
        
		// Only on first creation: a recreated activity keeps its restored fragment and makes no
		// new request.
		if (savedInstanceState == null) {

			Bundle args = getIntent().getExtras();
			
			
			// Extras are checked in the order child, pushmessage, pushreport, and the first one
			// present wins. None of these three paths fetches the home details.
			if( (args != null) && (args.get("child") != null) ) {
				
				progressChildSelected = args.getInt("child");
				
				ProgressFragment fragment = new ProgressFragment();

				// The launch extras bundle is reused as the fragment's arguments, with details and
				// childselected added.
				args.putString("details", "true");
				args.putInt("childselected", progressChildSelected);
				
				fragment.setArguments(args);
				
				// Set so onPrepareOptionsMenu shows the filter and report-type buttons for the
				// progress screen.
				position = 2; 
				
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment).commitAllowingStateLoss();

				// update selected item and title
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				setTitle(navMenuTitles[position]);
				
			} else if( (args != null) && (args.get("pushmessage") != null) ) {
				
				// Code 33 tells onResultsSucceeded to open MessageActivity instead of calling
				// displayView.
				position = 33;
				
				recipient_name = args.getString("recipient_name");
				RequestTask request = new RequestTask(progress);
				request.setOnResultsListener(this);
				// Asks for page 1 of the pushed conversation's messages. The device id is read
				// from preferences again here rather than from the field.
				request.execute("https://portal.nurseryhub.example/api/v1/parent/" + Utils.getFromPrefs(this, Constants.DEVICEID, null)
						+ "/conversation/" + args.get("pushmessage") + "/messages?page=1");
				
			} else if( (args != null) && (args.get("pushreport") != null) ) {
				
				// reporttype picks the endpoint: 0 daily, 1 weekly, 2 incident.
				notifyReport(args.getInt("reporttype"),args.getString("report_on_timestamp"));
				
			} else {

				position = 0;
				
				// The reply goes to displayView case 0, which parses it into detail.
				requestDetails = new RequestTask(progress);
				requestDetails.setOnResultsListener(this);
				requestDetails.execute("https://portal.nurseryhub.example/api/v1/parent/"
						+ deviceId + "/information");

				// Uses the shared listener with position 0: displayView reads the coupons reply into
				// the home screen's coupons.
				if (Utils.getFromPrefs(this, "showcoupons", "")
						.equalsIgnoreCase("true")) {
					
					RequestTask couponsRequest = new RequestTask(progress);
					couponsRequest.setOnResultsListener(listener);
					couponsRequest.execute("https://portal.nurseryhub.example/api/v1/parent/"
							+ deviceId + "/coupons");
					
				}

			}
			

		}

	}
	/**
	 * Bound from a layout button. The previous button loads ProgressFragment.previous, and any
	 * other view loads ProgressFragment.next; the reply redraws the progress screen.
	 */
	public void showPreviousorNext(View v) {
		
		position = 2;
		
		RequestTask reportTask = new RequestTask(progress);
		reportTask.setOnResultsListener(listener);
		
		if(v.getId() == R.id.previous) {
			reportTask.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/progress?date=" + ProgressFragment.previous);
		} else {
			reportTask.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/progress?date=" + ProgressFragment.next);
		}
	}

	/**
	 * Returns false when no active network exists; otherwise the network must be both available
	 * and connected.
	 */
	private boolean checkInternetConnection() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}
	
	/**
	 * Values other than 0, 1 or 2 still set position to 2 but send nothing.
	 */
	private void notifyReport(int reportType,String timestamp) {
		
		RequestTask reportTask = new RequestTask(progress);
		position = 2;
		
		switch(reportType) {
		
		case 0:
			reportTask.setOnResultsListener(listener);
			reportTask.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/progress?date=" + timestamp);
			break;
			
		case 1:
			reportTask.setOnResultsListener(listener);
			reportTask.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/weeklyprogress?date=" + timestamp);
			break;
		case 2:
			reportTask.setOnResultsListener(listener);
			reportTask.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/incident_reports?date=" + timestamp);
			break;
			
		}
		
		
	}
	
	/**
	 * For positions 2 and 3, the listeners set in onPrepareOptionsMenu return true and consume the
	 * right-button click first. This branch covers clicks that still reach here, with the same two
	 * actions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(mDrawerToggle.onOptionsItemSelected(item)==true) {
			// handled by the drawer toggle
		} else if(item.getItemId() == R.id.rightbutton) {
			
			if(position == 3) {
				RequestTask request = new RequestTask(progress);
				request.setOnResultsListener(listener);
				// Code 9 makes displayView open ContactsListActivity with the reply.
				position = 9;
				request.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/conversations/contacts");
			} else if(position == 2) {
				Intent intent = new Intent(MainActivity.this,ProgressActivity.class);
				intent.putExtra("childselected", progressChildSelected);
				startActivity(intent);
				
				position = 2;
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Opens a list dialog. A pick sets position to 2 and fetches the matching report type with no
	 * date parameter.
	 */
	protected void showReportTypes() {
		
		// One task per dialog; a single pick executes it, then the dialog is dismissed.
		RequestTask reportTask = new RequestTask(progress);
		// handles the report type picked in the dialog
		DialogInterface.OnClickListener reportTypes = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				position = 2;
				
				switch(which) {
				
				case 0: 
					reportTask.setOnResultsListener(listener);
					reportTask.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/progress");
					break;
				case 1:
					reportTask.setOnResultsListener(listener);
					reportTask.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/weeklyprogress");
					break;
				case 2:
					reportTask.setOnResultsListener(listener);
					reportTask.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/incident_reports");
					break;
				}

				dialog.dismiss();
			}
		};

		// setup and configure a list alert dialog for the listitems
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Report Type");
		builder.setItems(progressReportOptions, reportTypes);

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Button visibility follows position at the time the menu is prepared. Code 2 shows the filter
	 * and report-type buttons, 3 shows an add button, 7 turns the right button into Logout, and
	 * every other code hides both.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem menuItem = menu.findItem(R.id.rightbutton);
		
		MenuItem progressMenu = menu.findItem(R.id.pgsfilter);
		
		switch (position) {
		
		case (0):
			menuItem.setVisible(false);
			progressMenu.setVisible(false);
			break;
		case (1): // Newsletters
			menuItem.setVisible(false);
			progressMenu.setVisible(false);
			break;
		case (2): // Progress Report
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					rightButtonClick(position);
					return true;
				}
			});
			
			menuItem.setVisible(true);
			menuItem.setIcon(R.drawable.filter_icon_white);
			
			progressMenu.setVisible(true);
			
			progressMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					showReportTypes();
					// Returning false lets the click also reach onOptionsItemSelected, which
					// passes it to super.
					return false;
				}
			});
			break;
		case (3): // Messages
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					rightButtonClick(position);
					return true;
				}
			});
			
			menuItem.setVisible(true);
			menuItem.setIcon(R.drawable.add);
			progressMenu.setVisible(false);
			break;
		case (4): // Calendar
			menuItem.setVisible(false);
			progressMenu.setVisible(false);
			break;
		case (5): // PCA Forms
			menuItem.setVisible(false);
			progressMenu.setVisible(false);
			break;
		case (6): // Settings
			menuItem.setVisible(false);
			progressMenu.setVisible(false);
			break;
			
		// Row 7 opens AboutActivity without building a fragment, but the menu still offers Logout
		// for this code.
		case (7):
			
			menuItem.setIcon(null);
			
			menuItem.setTitle("Logout");
			
			menuItem.setVisible(true);
			progressMenu.setVisible(false);
			
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					RequestTask req = new RequestTask(progress);
					req.setOnResultsListener(listener);
					req.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/signout");
					// Code 11 has no displayView case. A reply containing "Signed Out" is handled
					// before position is read.
					MainActivity.position = 11;
					return true;
				}
			});
			break;
		default:
			progressMenu.setVisible(false);
			menuItem.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Empty body: back presses are swallowed, so the back key never leaves this screen.
	 */
	@Override
	public void onBackPressed() {


	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 */
	private void displayView(int position,String result) {
		// update the main content by replacing fragments

		mDrawerLayout.closeDrawer(mDrawerList);

		// The position parameter hides the static field, so assignments in this method change only
		// the local copy.
		progress.show();
				
		// Code 9 builds no fragment: the reply becomes the contacts extra of ContactsListActivity.
		if(position == 9) {
			Intent intent = new Intent(ctx,ContactsListActivity.class);
			intent.putExtra("contacts", result);
			startActivity(intent);
		} else {
		
		Fragment fragment = null;

		switch (position) {
		case 0:

			// The coupons reply asked for at start fills the coupons that the home screen shows.
			// The parent details are parsed only once and kept in a static field; later home
			// visits reuse them even when result is empty.
			if (result.contains("coupons")) {
				SettingsFragment.parseCoupons(result);
			} else if (detail == null) {
				// Reads the JSON as a map, re-serialises its parent entry with Gson, and parses
				// that text into the model.
				HashMap<String, Object> map = (HashMap<String, Object>) Utils.jsonToObject(result,
						HashMap.class);

				Gson gson = new Gson();

				detail = (ParentChildDetailModel) Utils.jsonToObject(
						gson.toJson(map.get("parent")),
						ParentChildDetailModel.class);

			}

			fragment = new HomeFragment();
			break;

		case 1:
			fragment = new NewsletterFragment();
			Bundle args = new Bundle();
			args.putString("newsletter", result);
			fragment.setArguments(args);
			break;
		case 2:
			fragment = new ProgressFragment();
			
			args = new Bundle();
			args.putString("progress", result);
			args.putInt("child", progressChildSelected);
			
			fragment.setArguments(args);
			break;
		case 3:
			fragment = new MessagesFragment();
			
			args = new Bundle();
			args.putString("messages", result);
			
			fragment.setArguments(args);
			break;
		// Code 41 carries calendar data from getCalanderData. It shows CalendarFragment but is
		// listed under drawer row 4.
		case 41:
			fragment = new CalendarFragment();
			
			args = new Bundle();
			args.putString("calendar", result);
			if (calMonthSelected.length() == 0) {
				calMonthSelected = Utils.getMonthForInt(0);
			}
			args.putString("month", calMonthSelected);
			fragment.setArguments(args);
			break;
		// Row 4 needs no reply; it shows the month list with calMonthSelected preselected.
		case 4:
			
			fragment = new ListMonthsFragment();
			
			args = new Bundle();
			// send current month to be selected when list is initially displayed
			if (calMonthSelected.length() == 0) {
				calMonthSelected = Utils.getMonthForInt(0);
			}
			
			args.putString("month", calMonthSelected);
			fragment.setArguments(args);
			break;
		case 5:
			fragment = new PCAFormsListingFragment();
			
			args = new Bundle();
			args.putString("forms", result);
			
			fragment.setArguments(args);
			break;
		case 6:
			fragment = new SettingsFragment();
			
			break;
		// Starts AboutActivity. The fragment stays null, so the tail logs the error line and the
		// drawer selection is not updated.
		case 7:
			Intent help = new Intent(this,AboutActivity.class);
			help.putExtra("url", "https://portal.nurseryhub.example/static_page/about");
			startActivity(help);

			break;
		case 8:
			fragment = new PayTuitionFragment();

			args = new Bundle();
			args.putString(Constants.TUITION, result);

			fragment.setArguments(args);
			break;
		}

		// Reached for every code except 9.
		progress.dismiss();
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commitAllowingStateLoss();

			// Maps the calendar code to its drawer row, so navMenuTitles[4] becomes the title.
			// Only the local copy changes; MainActivity.position stays 41.
			if (position == 41) {
				position = 4;
			}

			// update selected item and title
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			// The index must be a drawer row. 41 is mapped above, and codes with no case, such as
			// 11, never get here because no fragment is built.
			setTitle(navMenuTitles[position]);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
		
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		
		// Stored for onDrawerClosed, and the font is loaded from assets again on every call.
		mTitle = title;
		Typeface tf = Typeface.createFromAsset(getAssets(), Constants.FONT_DEJAVUSANSCONDENSED);
		SpannableString actionBarTitle = new SpannableString(mTitle);
		actionBarTitle.setSpan(tf, 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(actionBarTitle);	
		
	}
	
	@Override
	public void onResultsSucceeded(String result) {
		
		Log.e("result", "" + result);

		// Checked before position, so any reply whose text contains this phrase clears preferences
		// and starts AlleMexActivity, whatever request it answered.
		if(result.contains("Signed Out")) {
			Utils.clearPrefs(MainActivity.this);
			Intent i = new Intent(this,AlleMexActivity.class);
			startActivity(i);
			finish();
		} else {
		
		// Status true forwards the whole reply as messages, while false forwards only the saved
		// recipient name. A parse failure prints the trace and opens nothing.
		if(position == 33) {
			
			try {
				JSONObject jsonObj = new JSONObject(result);
				Intent intent = new Intent(MainActivity.this,MessageActivity.class);
				
				if(jsonObj.getBoolean("status") == true) {
					intent.putExtra("messages", result);
				} else {
					intent.putExtra("sender_name", recipient_name);
				}
				
				startActivity(intent);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		} else {
			displayView(position,result);
		}
		
		}
	}

    /**
     * Reads the static position, not the argument. Code 3 asks for contacts under code 9, code 2
     * opens ProgressActivity for the chosen child, and any other code does nothing.
     */
    public void rightButtonClick(int v) {
    	
    	if (position == 3) {
    		RequestTask request = new RequestTask(progress);
			request.setOnResultsListener(this);
			position = 9;
			request.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId
					+ "/conversations/contacts");

		} else if (position == 2) {
			
			Intent intent = new Intent(MainActivity.this,ProgressActivity.class);
			intent.putExtra("childselected", progressChildSelected);
			startActivity(intent);
		}
    	
	}
	
	/**
	 * Shows the month list using commit(), which throws IllegalStateException if run after the
	 * state is saved, unlike the commitAllowingStateLoss swaps elsewhere.
	 */
	public void listmonths(View v) {
		
		ListMonthsFragment fragment = new ListMonthsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("month", calMonthSelected);
		
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction()
		.replace(R.id.frame_container, fragment).commit();

	}

	/**
	 * Needs detail loaded by the home reply. The day care coordinates go to MapActivity as Double
	 * extras lat and long.
	 */
	public void showmap(View v) {
		Intent intent = new Intent(MainActivity.this, MapActivity.class);

		intent.putExtra("lat", Double.valueOf(detail.day_care.latitude));
		intent.putExtra("long", Double.valueOf(detail.day_care.longitude));
		
		startActivity(intent);

	}
	/**
	 * The button text is both the remembered month and the input to Utils.convertToInt. The start
	 * and end of that month bound the calendar query, and code 41 routes the reply to
	 * CalendarFragment.
	 */
	public void getCalanderData(View v) {
		
		Button btn = (Button) v;
		
		calMonthSelected = btn.getText().toString();
		
		RequestTask request = new RequestTask(progress);
		request.setOnResultsListener(this);
		position = 41;

		int month = Utils.convertToInt(btn.getText().toString());
		
		request.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/calendar?start_time="
				+  Utils.getStartorEndofMonth(Utils.calculateMonthEndDate(month), true) 
				+ "&end_time="+ Utils.getStartorEndofMonth(Utils.calculateMonthEndDate(month), false));
		
	}
	/**
	 * ACTION_CALL places the call without the dialer step. It needs detail loaded so the day care
	 * phone is available.
	 */
	public void callOnClick(View v) {
		
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + detail.day_care.phone.toString()));
		startActivity(callIntent);

	}
	/**
	 * Slide menu item click listener
	 **/
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {

		/**
		 * Stores the tapped row as the screen code, then fetches that row's data. Rows 0 (with
		 * cached detail), 4, 6 and 7 instead call displayView at once with an empty reply.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// A task is built for every tap, though rows shown without a request never execute it.
			RequestTask request = new RequestTask(progress);
			request.setOnResultsListener(listener);
			
			MainActivity.position = position;
			Log.e("Nav position","position = "+position);

			
			switch (position) {
			
			case 0:
				if(detail != null) {
					// An empty reply works here because case 0 skips parsing while detail is
					// already set.
					displayView(position, "");
				} else {
					request.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId
							+ "/information");
				}
				break;
			case 1:
				 
				request.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/newsletters?page=1");
			break;
			case 2:
				
				request.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId + "/progress?page=1");
				
				break;
			case 3: 
				
				request.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId
						+ "/conversations/inbox");
			
				break;
			case 4:
				
				MainActivity.this.displayView(4, "");
				break;
			case 5:
				
				request.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId
						+ "/forms?page=1");
				
				break;
			
			case 6:
				
				displayView(6,"");
				
				break;
			case 7:
				
				displayView(7,"");
				
				break;
			case 8:

				request.execute("https://portal.nurseryhub.example/api/v1/parent/" + deviceId
						+ "/invoices");

				break;
			}
			
		}
	}
}
