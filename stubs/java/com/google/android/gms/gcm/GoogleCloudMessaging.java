// Stand-in for Google Cloud Messaging: the push service belongs to the device. register() hands out a
// new registration id on each call.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		// This ignores the sender ids and makes no network call.
		return "APA91-" + UUID.randomUUID();
	}

}
