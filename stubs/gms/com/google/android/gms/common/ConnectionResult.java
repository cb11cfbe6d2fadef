/*
 * Stand-in for Google Play services' ConnectionResult, which no package registry serves here:
 * only the member the app uses.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
