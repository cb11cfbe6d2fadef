/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no package registry serves here
 * and whose servers can't be reached: register gives a fresh registration id, unregister drops it,
 * and getMessageType reads the intent's "message_type" ("gcm" for a plain message).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private String registrationId;

	public static GoogleCloudMessaging getInstance(Context context) {
		// A new object each call, unlike Play services' shared instance.
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		registrationId = "gcm-" + UUID.randomUUID();
		return registrationId;
	}

	public void unregister() throws IOException {
		registrationId = null;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
