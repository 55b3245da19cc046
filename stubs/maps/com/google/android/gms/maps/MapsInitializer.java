/*
 * Stand-in for the Google Maps Android API (Google Play services), which cannot be had or run
 * here. Only the members the two map screens call; the map is a plain list of its markers.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	/** The stand-in needs no services, so it is always ready. */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
