/*
 * Stand-in for the Google Maps Android API (Google Play services), which cannot be had or run
 * here. Only the members the two map screens call; the map is a plain list of its markers.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a line with the camera target and zoom, one row per marker (its title and icon) and, once
 * a row is tapped, that marker's info window.
 */
public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final Context context;
	private final TextView camera;
	private final LinearLayout markerRows;
	private final FrameLayout infoWindow;
	private LatLng cameraTarget = new LatLng(0, 0);
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;

	GoogleMap(LinearLayout root) {
		context = root.getContext();
		camera = new TextView(context);
		markerRows = new LinearLayout(context);
		markerRows.setOrientation(LinearLayout.VERTICAL);
		infoWindow = new FrameLayout(context);
		root.addView(camera);
		root.addView(markerRows);
		root.addView(infoWindow);
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onMapClickListener != null) {
					// Passes the current camera target, not the tapped point on the map as the
					// real API does.
					onMapClickListener.onMapClick(cameraTarget);
				}
			}
		});
	}

	/**
	 * Does nothing in this stub, whereas the real map turns on its my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView row = new TextView(context);
		row.setPadding(8, 8, 8, 8);
		row.setText(options.getTitle());
		if (options.getIcon() != null) {
			row.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().resourceId, 0, 0, 0);
		}
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInfoWindow(marker);
			}
		});
		markerRows.addView(row);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		camera.setText("Camera " + update.target.latitude + ", " + update.target.longitude + " zoom " + update.zoom);
	}

	private void showInfoWindow(final Marker marker) {
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				// The real map wraps this contents view in its default info-window frame; this
				// stub shows it bare.
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			TextView text = new TextView(context);
			text.setText(marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		infoWindow.removeAllViews();
		infoWindow.addView(window);
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
	}
}
