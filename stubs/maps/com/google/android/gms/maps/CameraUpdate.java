/*
 * Stand-in for the Google Maps Android API (Google Play services), which cannot be had or run
 * here. Only the members the two map screens call; the map is a plain list of its markers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
