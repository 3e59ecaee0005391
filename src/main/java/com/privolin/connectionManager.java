/*
 * Answers whether the device is online by asking Android's ConnectivityManager for its active
 * network; when there is none, as after TestSchedule.networkOff, the null check gives false
 * instead of throwing.
 */
package com.privolin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class connectionManager {

	/** True when the active network is connected. */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

}
