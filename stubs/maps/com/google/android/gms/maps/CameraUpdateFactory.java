/*
 * Stand-in for the Google Maps Android API (Google Play services), which cannot be had or run
 * here. Only the members the two map screens call; the map is a plain list of its markers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
