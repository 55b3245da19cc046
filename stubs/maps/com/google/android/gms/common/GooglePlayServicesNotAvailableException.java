/*
 * Stand-in for the Google Maps Android API (Google Play services), which cannot be had or run
 * here. Only the members the two map screens call; the map is a plain list of its markers.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available: " + errorCode);
		this.errorCode = errorCode;
	}
}
