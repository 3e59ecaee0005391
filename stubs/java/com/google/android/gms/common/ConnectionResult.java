// Stand-in for Google Play services' ConnectionResult: Play services belong to the device, not to this app.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;

}
