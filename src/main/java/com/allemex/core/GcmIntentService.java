/*
 * Handles incoming GCM intents on the IntentService worker thread. It first copies the extras that
 * matter for the payload's "type" into a map. For regular GCM messages with non-empty extras, it
 * either fetches and syncs a calendar event or posts a notification whose tap target depends on
 * the type. It then releases the wake lock taken by GcmBroadcastReceiver.
 */
package com.allemex.core;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.allemex.constants.Constants;
import com.allemex.utils.ResultsListener;
import com.allemex.utils.Utils;

import java.util.HashMap;

public class GcmIntentService extends IntentService implements ResultsListener  {
  /**
   * A fixed id, so each new notification replaces the one still showing.
   */
  public static final int NOTIFICATION_ID = 1;
  private NotificationManager mNotificationManager;
  NotificationCompat.Builder builder;
  Context context;
	public static final String TAG = "GCM Demo";
	String recipient_name = "";

  public GcmIntentService() {
    super("GcmIntentService");
  }

	@Override
	protected void onHandleIntent(Intent intent) {
	    Bundle extras = intent.getExtras();
	    String type = intent.getStringExtra("type");
	    // Gets a "type" entry whenever type is non-null. The entries added after it depend on
	    // which type matched.
	    HashMap<String, String> data = new HashMap<String,String>();
	    
	    if (type != null)
	    {
	    	data.put("type", type);
	    
	    if( type.equalsIgnoreCase("message")){
	    	data.put("conversation_id", intent.getStringExtra("conversation_id"));
	    	data.put("sender_name", intent.getStringExtra("sender_name"));
	    	data.put("message", intent.getStringExtra("message"));
	    	
	    	}
	    else if(type.equalsIgnoreCase("newsletter")){
	    	data.put("link", intent.getStringExtra("link"));
	    	data.put("message", intent.getStringExtra("message"));
	    
	    	}
	    else if(type.contains("report")){
	    	data.put("message", intent.getStringExtra("message"));
	    	data.put("report_on_timestamp", intent.getStringExtra("report_on_timestamp"));
	    
	    	// Only the plain daily "report" type carries a category. "weekly-report" and
	    	// "bi-weekly-report" also match contains("report") above but skip this.
	    	if(type.equalsIgnoreCase("report")){
	    		data.put("report_category", intent.getStringExtra("report_category"));
	    	}
	    }
	    
	    }
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	    String messageType = gcm.getMessageType(intent);
	    
	    
	    if (!extras.isEmpty() ) {  // has effect of unparcelling Bundle
	      // Only regular GCM messages are handled; other message types are ignored.
	      if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	        // Wait briefly before handling the message.
	        for (int i=0; i<5; i++) {
	         // Five 500 ms sleeps, about 2.5 seconds in all. An interrupt only cuts the current
	         // sleep short, and the loop goes on.
	         try {
	     		Thread.sleep(500);
	     	} catch (InterruptedException e) {

	     	}
	        }
	        // Post notification of received message.
	        
	        if(type!=null && type.equalsIgnoreCase("calendar"))
	        {
	        	// Already off the main thread, where no progress dialog can show: fetch directly.
				onResultsSucceeded(Utils.getConnection(Constants.SERVER_URL+Constants.URL_PCA+Utils.getFromPrefs(this, Constants.DEVICEID, null)+"/calendarevent?event_id="+intent.getStringExtra("event_id")));
	        }else if(data.size() > 0  && type !=null){
	        	// data always holds "type" when type is non-null, so every non-calendar type
	        	// reaches sendNotification. That includes unknown types, which get a blank Intent.
	        	sendNotification(data);
	        }
	        
	      }
	    }
	    // Release the wake lock provided by the WakefulBroadcastReceiver.
	    GcmBroadcastReceiver.completeWakefulIntent(intent);
	  }
	// Put the message into a notification and post it.
  private void sendNotification(HashMap<String,String> data) {
      // Chooses the tap target from the type. Newsletters open AboutActivity with the link as
      // "url". Message and report types open MainActivity with their extras. Any other type keeps
      // the empty Intent.
      mNotificationManager = (NotificationManager)
              this.getSystemService(Context.NOTIFICATION_SERVICE);

      Intent myintent = new Intent();
      if( data.get("type").equalsIgnoreCase("newsletter"))
      {
    	 myintent = new Intent(this, AboutActivity.class);
         myintent.putExtra("url", data.get("link"));
      }else if(data.get("type").equalsIgnoreCase("message")){
    	  
    	  myintent = new Intent(this, MainActivity.class);
    	  myintent.putExtra("recipient_name",data.get("sender_name"));
    	  myintent.putExtra("pushmessage",data.get("conversation_id"));
    	  
      }else if(data.get("type").contains("report")){
    	  
    	  myintent = new Intent(this, MainActivity.class);
    	  myintent.putExtra("report_category", data.get("report_category"));
    	  myintent.putExtra("report_on_timestamp", data.get("report_on_timestamp"));
    	  int reporttype=0;   //type = 0 for daily,1 for weekly and 2 for biweekly
    	  
    	  // For example, "weekly-report" gives 1. A type that contains "report" but matches none
    	  // of the three keeps 0.
    	  if( data.get("type").equalsIgnoreCase("report"))
    		  reporttype = 0;
          else if( data.get("type").equalsIgnoreCase("weekly-report"))
	    	  reporttype = 1;
          else if( data.get("type").equalsIgnoreCase("bi-weekly-report"))
	    	  reporttype = 2;
          
          myintent.putExtra("reporttype", reporttype);
          myintent.putExtra("pushreport", true);
      }
      
      NotificationCompat.Builder mBuilder =
              new NotificationCompat.Builder(this)
      .setSmallIcon(R.drawable.ic_launcher)
      .setContentTitle("Daycare Portal App")
          .setStyle(new NotificationCompat.BigTextStyle()
          .bigText(data.get("message")))
      .setContentText(data.get("message"));
      
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity and
      // replaces its extras. An older notification for the same activity therefore delivers the
      // newest extras.
      PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
             myintent, PendingIntent.FLAG_UPDATE_CURRENT);

      mBuilder.setContentIntent(contentIntent);
      mBuilder.setAutoCancel(true);
      mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
      mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
  }

	@Override
	public void onResultsSucceeded(String result) {
		
  	  // Creates AlleMexActivity with new, not through the system, only to call syncCalendar with
  	  // this service as the context. The fetch above runs synchronously on the worker thread.
  	  AlleMexActivity activity =  new AlleMexActivity();
  	  activity.syncCalendar(result, this,true);
		
	}
}
