package com.allemex.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shared GCM constants and a broadcast helper.
 */
public final class CommonUtilities { 

	// give your server registration url here 
	static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php"; 

	// Google project id 
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

	/** 
	 * Tag used on log messages. 
	 */ 
	static final String TAG = "AndroidHive GCM"; 

	/**
	 * Action for the broadcast sent by displayMessage; receivers must register this exact string.
	 */
	static final String DISPLAY_MESSAGE_ACTION = 
			"com.allemex.core.DISPLAY_MESSAGE"; 

	/**
	 * Intent extra key holding the message text.
	 */
	static final String EXTRA_MESSAGE = "message"; 

	/** 
	 * Notifies UI to display a message. 
	 * 
	 * @param context application's context. 
	 * @param message message to be displayed. 
	 */ 
	static void displayMessage(Context context, String message) { 
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION); 
		intent.putExtra(EXTRA_MESSAGE, message); 
		context.sendBroadcast(intent); 
	}



}
