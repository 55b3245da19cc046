package com.fendaro.fachges;

import static com.fendaro.TestSupport.resourceOf;
import static com.fendaro.TestSupport.start;
import static com.fendaro.TestSupport.startNext;
import static com.fendaro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.TestSupport;
import com.fendaro.home.CustomBottom;
import com.fendaro.home.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreFinderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void endSession() throws Exception {
		TestSupport.resetSession();
	}

	/**
	 * Builds a network-provider location at the given coordinates.
	 */
	private static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * Enables the network provider and gives it a last known location, so the screen has a
	 * position from the start.
	 */
	private void locationProvider(Location lastKnown) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lastKnown);
	}

	/** Starts the screen and waits for its map (the map stand-in's view). */
	private static ViewGroup startMap(Class<? extends Activity> screen, Intent intent) {
		Activity activity = start(screen, intent);
		// Runs main-looper work queued within the next 600 ms, so the delayed map set-up has
		// finished before the views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ViewGroup map = activity.findViewById(R.id.mapPlaceholder);
		while (!(map instanceof LinearLayout)) {
			map = (ViewGroup) map.getChildAt(0);
		}
		return map;
	}

	/**
	 * Camera text has the form "Camera <lat>, <lng> zoom <level>".
	 */
	private static String camera(ViewGroup map) {
		return ((TextView) map.getChildAt(0)).getText().toString();
	}

	private static List<String> markers(ViewGroup map) {
		ViewGroup rows = (ViewGroup) map.getChildAt(1);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			titles.add(((TextView) rows.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/**
	 * nth-- runs only for rows whose title matches, because && stops early otherwise. So nth
	 * counts matching rows only: nth 1 clicks the second marker with that title. Throws when there
	 * are fewer matches.
	 */
	private static void tapMarker(ViewGroup map, String title, int nth) {
		ViewGroup rows = (ViewGroup) map.getChildAt(1);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i)).getText().toString().equals(title) && nth-- == 0) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void storesAreMarkedAroundTheNearestAndTheirWindowOpensTheStore() {
		locationProvider(at(46.95, 7.45));
		ViewGroup map = startMap(StoreFinderMapActivity.class, new Intent(app, StoreFinderMapActivity.class));
		List<String> markers = markers(map);
		assertEquals(7, markers.size());
		assertTrue(markers.contains("Farmacia Centrale"));
		// The camera is not centred on the device location 46.95, 7.45 but on the position shown,
		// at zoom 13.
		assertEquals("Camera 46.949, 7.4391 zoom 13.0", camera(map));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Two markers share this title. Each one is tapped, and only the info window whose address
		// matches is clicked, so exactly one store screen is started.
		for (int nth = 0; nth < 2; nth++) {
			tapMarker(map, "Bahnhof Apotheke", nth);
			View window = ((ViewGroup) map.getChildAt(2)).getChildAt(0);
			if (text(window, R.id.snippet).equals("Bahnhofplatz 10 3011 Bern")) {
				assertEquals("Bahnhof Apotheke", text(window, R.id.title));
				window.performClick();
			}
		}
		Intent single = shadowOf(app).getNextStartedActivity();
		// The chosen store arrives as the Serializable "mapObject" extra.
		MapAddressDetails store = (MapAddressDetails) single.getSerializableExtra("mapObject");
		assertEquals("Bahnhofplatz 10", store.getStreet());
		assertEquals("Bern", store.getPlace());
		// A second start would mean that the other window's click opened a store too.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutLocationTheCameraMovesOnceOneArrives() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the network provider off there is no last known location, so the camera starts at
		// some other position.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ViewGroup map = startMap(StoreFinderMapActivity.class, new Intent(app, StoreFinderMapActivity.class));
		assertTrue(camera(map).startsWith("Camera "));
		Location lugano = at(46.01, 8.96);
		lugano.setProvider(LocationManager.GPS_PROVIDER);
		shadowOf(manager).simulateLocation(lugano);
		TestSupport.idle();
		// The first GPS fix moves the camera to the position shown.
		assertEquals("Camera 46.004, 8.9511 zoom 13.0", camera(map));
		shadowOf(manager).simulateLocation(at(47.56, 7.59));
		TestSupport.idle();
		// A later fix leaves the camera where it is, so only the first fix moves it.
		assertEquals("Camera 46.004, 8.9511 zoom 13.0", camera(map));
	}

	@Test
	public void leavingTheMapScreensStopsTheirWork() {
		locationProvider(at(46.95, 7.45));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The controller is kept so that the test can drive pause, stop and destroy itself.
		ActivityController<StoreFinderMapActivity> finder = Robolectric.buildActivity(StoreFinderMapActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Once the map is set up, the screen has registered exactly one location listener.
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		finder.pause().stop().destroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		// Left before their maps are set up.
		Robolectric.buildActivity(StoreFinderMapActivity.class).setup().pause().stop().destroy();
		// A fresh MapAddressDetails, with null strings and 0.0 coordinates.
		Intent single = new Intent(app, SinglePinActivity.class).putExtra("mapObject", new MapAddressDetails());
		Robolectric.buildActivity(SinglePinActivity.class, single).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	@Config(qualifiers = "fr")
	public void withoutNetworkAToastSaysSoAndBackOpensHome() {
		// No active network makes the screen show the French "no connection" toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, StoreFinderMapActivity.class);
		Activity finder = start(StoreFinderMapActivity.class, intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("Pas de connexion Internet.", ShadowToast.getTextOfLatestToast());
		assertEquals("Trouver une pharmacie", text(finder, R.id.header));
		assertEquals(R.drawable.tab_check_f, resourceOf(((CustomBottom) finder.findViewById(R.id.custombottom)).tab2.getBackground()));
		// Back opens Home rather than only finishing.
		finder.findViewById(R.id.button1).performClick();
		startNext(HomeActivity.class);
	}

	@Test
	@Config(qualifiers = "fr")
	public void singleStoreShowsItsMarkerAndAddress() {
		MapAddressDetails store = new MapAddressDetails();
		store.setPharmaName("Rosen Apotheke");
		store.setStreet("Marktplatz 3");
		store.setZipcode("4001");
		store.setPlace("Basel");
		store.setLat(47.558);
		store.setLng(7.5882);
		Intent intent = new Intent(app, SinglePinActivity.class).putExtra("mapObject", store);
		ViewGroup map = startMap(SinglePinActivity.class, intent);
		// The single-store screen shows one marker and zooms to 17 on the store's own coordinates.
		assertEquals("[Rosen Apotheke]", markers(map).toString());
		assertEquals("Camera 47.558, 7.5882 zoom 17.0", camera(map));

		Activity single = (Activity) map.getContext();
		assertEquals(View.VISIBLE, single.findViewById(R.id.mapdata_lay).getVisibility());
		// The address reads as three lines: name, street, then postcode and place.
		assertEquals("Rosen Apotheke\nMarktplatz 3\n4001 Basel", text(single, R.id.address));
		CustomBottom bar = single.findViewById(R.id.custombottom);
		assertEquals(R.drawable.tab_home_act, resourceOf(bar.tab1.getBackground()));
		assertEquals(R.drawable.tab_check_f, resourceOf(bar.tab2.getBackground()));
		single.findViewById(R.id.button1).performClick();
		// Back from a single store opens the store finder.
		startNext(StoreFinderMapActivity.class);
	}
}
