/*
 * Shows a map of the stores read from the local database and moves the camera to the store nearest
 * the device. onCreate picks layouts and drawable sizes from the screen width and prepares the
 * Maps library. initcontrol then wires the tab bar, header and buttons, adds a map fragment and,
 * half a second later, configures the map, starts location updates and loads the markers. Store
 * records live in mapDetails keyed by store name, and the markers, the info-window click and the
 * nearest-store search all read them. Each location update stores the new fix and tries the
 * centering again.
 */
package com.fendaro.fachges;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendaro.R;
import com.fendaro.home.CustomBottom;
import com.fendaro.home.HomeActivity;
import com.fendaro.home.SingleInformationActivity;
import com.fendaro.utils.DatabaseHelper;
import com.fendaro.utils.LanguageIdentify;
import com.fendaro.utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.MultiValueMap;

public class StoreFinderMapActivity extends FragmentActivity {
    private static final String TAG = "*** StoreFinderMapActivity";

    private GoogleMap googleMap;
    private static final String FRAGMENT_MAP_TAG = "map_tag";
    private TextView txtAddress;

    /**
     * Apache Commons MultiValueMap: put appends to a list kept under the key, and get returns that
     * whole list, so several stores that share a name are all kept. It is filled once by
     * getLocationFromDatabase.
     */
    private MultiValueMap mapDetails;
    private Location location;
    private LocationListener mlocListener;
    /**
     * Latched only once the camera has been moved while a device location was known. Until then
     * every call to trySetMapToNearestLocation moves the camera again.
     */
    private boolean alreadySetToNearest;

    private Button back;
    private CustomBottom tabbar;
    private TextView header;
    private TextView add_txt;
    private DatabaseHelper db;
    /**
     * Makes getLocationFromDatabase read the database and add markers at most once per activity
     * instance.
     */
    private boolean gotInfoFromDatabase;
    private String identity;
    /**
     * Scratch list that both marker loops and the nearest-store loop overwrite with the stores of
     * the current key.
     */
    private List<MapAddressDetails> list;
    private DisplayMetrics metrics = new DisplayMetrics();
    private LinearLayout mapoverlay;

    /**
     * Drawable-size flags, with exactly one set: [0] is the plain set, [1] covers widths 600 to
     * 799 except 720, and [2] covers widths of 800 and up.
     */
    private Boolean[] dimention = {true, false, false};

    ProgressDialog dialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gotInfoFromDatabase = false;
        alreadySetToNearest = false;
        mapDetails = new MultiValueMap();
        db = null;

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Examples: a width of 1080 sets [2], 720 keeps the default [0] through the empty branch,
        // 640 sets [1], and 480 keeps [0].
        if (metrics.widthPixels >= 800) {
            dimention[0] = false;
            dimention[1] = false;
            dimention[2] = true;
        } else if (metrics.widthPixels == 720) {

        } else if (metrics.widthPixels >= 600) {
            dimention[0] = false;
            dimention[1] = true;
            dimention[2] = false;
        }

        // Layout choice is separate from the flags. Only widths of exactly 720 and 600 get their
        // own layouts, and every other width uses activity_main.
        if (metrics.widthPixels == 720)
            setContentView(R.layout.activity_main_360);
        else if (metrics.widthPixels == 600)
            setContentView(R.layout.activity_main_600);
        else {
            setContentView(R.layout.activity_main);
        }
        db = new DatabaseHelper(this);

        identity = LanguageIdentify.getLanguageFlag();

        boolean mapAvailable = true;

        // Prepares the Maps classes such as BitmapDescriptorFactory and CameraUpdateFactory. If
        // Play services are missing, initcontrol is skipped, so the layout shows with no controls
        // wired and no map.
        try {
            MapsInitializer.initialize(this);
        } catch (GooglePlayServicesNotAvailableException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Google play service not available: " + ex.getMessage());

            mapAvailable = false;
            Utils.showToastMessage(this, R.string.gms_not_available_maps);
        }

        if (mapAvailable) {
            initcontrol();
        }
    }

    private void initcontrol() {
        // Dismissed only at the end of getLocationFromDatabase. It is cancelable, so the user can
        // close it if the delayed setup returns early.
        dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.setCancelable(true);
        dialog.show();

        tabbar = (CustomBottom) findViewById(R.id.custombottom);
        tabbar.init(this);

        // Flags [2] and [1] both pick the x-prefixed drawable, and only [0] takes the plain tab_
        // one.
        tabbar.tab1.setBackgroundResource(dimention[2] ? R.drawable.xtab_home_act : dimention[1] ? R.drawable.xtab_home_act : R.drawable.tab_home_act);
        tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check : dimention[1] ? R.drawable.xtab_check : R.drawable.tab_check);

        // The language flag "f" switches tabs 2 to 4 to their alternative drawables. Any other
        // flag leaves tab 2 as set above and uses the other names for tabs 3 and 4.
        if ("f".equalsIgnoreCase(identity)) {
            tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_f : dimention[1] ? R.drawable.xtab_check_f : R.drawable.tab_check_f);
            tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure : dimention[1] ? R.drawable.xtab_mesure : R.drawable.tab_mesure);
            tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal : dimention[1] ? R.drawable.xtab_journal : R.drawable.tab_journal);
        } else {
            tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung : dimention[1] ? R.drawable.xtab_messung : R.drawable.tab_messung);
            tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch : dimention[1] ? R.drawable.xtab_tagebuch : R.drawable.tab_tagebuch);
        }
        Typeface dax_Bold = Typeface.createFromAsset(getAssets(), "Dax_Bold.ttf");
        Typeface dax_Reg = Typeface.createFromAsset(getAssets(), "Dax_Regular.ttf");

        header = (TextView) findViewById(R.id.header);
        // The resource name is built from the language flag, so the flag "f" looks up "f_home5".
        // The same pattern is used below for the back label and the network warning.
        header.setText(getResources().getIdentifier("@string/" + identity + "_home5", "value", getPackageName()));
        header.setTypeface(dax_Bold);

        add_txt = (TextView) findViewById(R.id.add_txt);
        add_txt.setTypeface(dax_Reg);
        add_txt.setText("Address");

        back = (Button) findViewById(R.id.button1);
        back.setTypeface(dax_Bold);
        back.setText(getResources().getIdentifier("@string/" + identity + "_measure_back", "value", getPackageName()));
        // Back opens HomeActivity as a new start rather than finishing this screen.
        back.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(StoreFinderMapActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        Button infoButton = (Button) findViewById(R.id.goToSingleInfo);
        // Not every layout variant may contain this button, so its listener is attached only when
        // the view is found.
        if (infoButton != null) {
            infoButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SingleInformationActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
        }

        mapoverlay = (LinearLayout) findViewById(R.id.mapdata_lay);
        // Stays hidden, and the info-window click hides it again before leaving the screen.
        mapoverlay.setVisibility(View.GONE);

        // Not added to the back stack, so pressing back never removes just the map.
        getSupportFragmentManager().beginTransaction().replace(R.id.mapPlaceholder, new SupportMapFragment(), FRAGMENT_MAP_TAG).disallowAddToBackStack().commit();

        // The map fragment is only available after the transaction has run
        Handler h = new Handler();
        // All map-dependent setup runs inside this runnable, including the location request and
        // the database load. googleMap stays null until it runs.
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_MAP_TAG);
                // Nothing to set up once the screen is left, or while the map has no view.
                if (mapFragment == null || mapFragment.getMap() == null) return;
                googleMap = mapFragment.getMap();
                // Turns on the map's own my-location layer, which works independently of the
                // LocationManager listener below.
                googleMap.setMyLocationEnabled(true);

                txtAddress = (TextView) findViewById(R.id.address);

                // The network check only shows a warning, and setup continues either way.
                if (!isNetworkAvailable())
                    Toast.makeText(getApplicationContext(), getResources().getIdentifier("@string/" + identity + "_network", "value",
                            getPackageName()), Toast.LENGTH_LONG).show();

                // Runs before the markers load, so the nearest-store search called during loading
                // can already use the last known fix.
                getCurrentLocation();

                googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    public void onInfoWindowClick(Marker marker) {
                        MapAddressDetails details = null;
                        // The marker title is the store name and thus the key into mapDetails. The
                        // returned list holds every store of that name, and the loop tells them
                        // apart by rebuilding the snippet exactly as it was built for the marker.
                        // For two stores named "A", only the one whose "street zipcode place"
                        // matches is chosen; if several match, the last one wins.
                        List<MapAddressDetails> list = (List<MapAddressDetails>) mapDetails.get(marker.getTitle());

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getPharmaName().equalsIgnoreCase(marker.getTitle())) {
                                if ((list.get(i).getStreet() + " " + list.get(i).getZipcode() + " " + list.get(i).getPlace())
                                        .equalsIgnoreCase(marker.getSnippet())) {
                                    details = list.get(i);
                                }
                            }
                        }

                        // With no match nothing happens, and the info window stays open.
                        if (details != null) {
                            txtAddress.setText(details.getPharmaName() + "\n" + details.getStreet() + "\n" + details.getZipcode() + " "
                                    + details.getPlace());
                            mapoverlay.setVisibility(View.GONE);
                            // Opens the detail screen for the tapped store, passing the record as
                            // the "mapObject" extra.
                            startActivity(new Intent(StoreFinderMapActivity.this, SinglePinActivity.class).putExtra("mapObject", details));
                            overridePendingTransition(0, 0);
                        }
                    }
                });

                getLocationFromDatabase();
            }
        }, 500);
    }

    /**
     * Checks only that some active network exists, not that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Reads every store from the database into mapDetails, adds one marker per store and then
     * tries to center the map. The progress dialog is dismissed on every path.
     */
    private void getLocationFromDatabase() {

        if (!gotInfoFromDatabase) {
            gotInfoFromDatabase = true;
            mapDetails.clear();
            db.openDataBase();
            Cursor c = db.getAddresses();
            // An empty table leaves mapDetails empty, so no markers are added and the camera is
            // not moved.
            if (c.getCount() == 0) {

            } else {
                if (c.moveToFirst()) {
                    do {
                        MapAddressDetails mapObject = new MapAddressDetails();
                        // Cursor columns are read by position: name, street, zipcode, place,
                        // latitude, longitude.
                        mapObject.setPharmaName(c.getString(0));
                        mapObject.setStreet(c.getString(1));
                        mapObject.setZipcode(c.getString(2));
                        mapObject.setPlace(c.getString(3));
                        mapObject.setLat(c.getDouble(4));
                        mapObject.setLng(c.getDouble(5));
                        mapDetails.put(mapObject.getPharmaName(), mapObject);
                    } while (c.moveToNext());
                }
            }
            c.close();
            // The database is closed before the markers are built, because everything needed is
            // now in mapDetails.
            db.close();

            Set entrySet = mapDetails.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) it.next();
                list = (List<MapAddressDetails>) mapDetails.get(mapEntry.getKey());

                for (int i = 0; i < list.size(); i++) {
                    MapAddressDetails details = list.get(i);
                    LatLng storePosition = new LatLng(details.getLat(), details.getLng());
                    // Icon size: flag [2] uses xpin, a width of exactly 600 uses lpin, and every
                    // other width uses pin. This includes 640, even though that width has flag
                    // [1].
                    if (dimention[2]) {
                        googleMap.addMarker(new MarkerOptions().position(storePosition).title(details.getPharmaName())
                                .snippet(details.getStreet() + " " + details.getZipcode() + " " + details.getPlace()).icon(BitmapDescriptorFactory.fromResource(R.drawable.xpin)));
                    } else {
                        if (metrics.widthPixels == 600) {
                            googleMap.addMarker(new MarkerOptions().position(storePosition).title(details.getPharmaName())
                                    .snippet(details.getStreet() + " " + details.getZipcode() + " " + details.getPlace()).icon(BitmapDescriptorFactory.fromResource(R.drawable.lpin)));
                        } else {
                            googleMap.addMarker(new MarkerOptions().position(storePosition).title(details.getPharmaName())
                                    .snippet(details.getStreet() + " " + details.getZipcode() + " " + details.getPlace()).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
                        }

                    }
                }
                // Called once per key. Once a location is known, the first call latches
                // alreadySetToNearest and the rest return at once. Without a location, each call
                // centers again on the same first store.
                trySetMapToNearestLocation();
            }

        } else {
            gotInfoFromDatabase = true;
        }

        // Reached on both branches, so the dialog is closed whether or not the data was loaded
        // now.
        dialog.dismiss();
    }

    /**
     * Scans every stored store. The first one seeds nearestPoint, and a later one replaces it only
     * when its straight-line distance from location in metres is smaller. For example, stores 5
     * km, 2 km and 8 km away end on the 2 km one. Without a location, the first store in iteration
     * order is used.
     */
    private void trySetMapToNearestLocation() {
        if (alreadySetToNearest) {
            return;
        }

        LatLng nearestPoint = null;
        Set entrySet = mapDetails.entrySet();
        Iterator it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            list = (List<MapAddressDetails>) mapDetails.get(mapEntry.getKey());
            for (int i = 0; i < list.size(); i++) {
                MapAddressDetails details = list.get(i);

                if (nearestPoint == null) {
                    nearestPoint = new LatLng(details.getLat(), details.getLng());
                } else if (location != null) {
                    // A Location with an empty provider name serves only to hold coordinates for
                    // distanceTo.
                    Location newLoc = new Location("");
                    newLoc.setLongitude(details.getLng());
                    newLoc.setLatitude(details.getLat());

                    Location currentNearestLoc = new Location("");
                    currentNearestLoc.setLatitude(nearestPoint.latitude);
                    currentNearestLoc.setLongitude(nearestPoint.longitude);

                    if (location.distanceTo(newLoc) < location.distanceTo(currentNearestLoc)) {
                        nearestPoint = new LatLng(details.getLat(), details.getLng());
                    }
                }
            }
        }

        if (nearestPoint != null) {
            // Zoom level 13 is used whether or not a device location was known.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nearestPoint, 13));

            // Latches only when a real device location took part, so a later fix can still move
            // the camera from the fallback store.
            if (location != null) {
                alreadySetToNearest = true;
            }
        }
    }

    /**
     * One inflated view is reused for every marker, and render overwrites its badge, title and
     * snippet each time it is shown.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View mWindow;
        int badge;

        CustomInfoWindowAdapter() {
            // A width of exactly 720 or 600 uses its own layout, and both use arrow_map_360. A
            // width of exactly 800 uses the default layout with arrow_map_tab, and every other
            // width uses the default layout with arrow_map.
            if (metrics.widthPixels == 720) {
                mWindow = getLayoutInflater().inflate(R.layout.custom_info_contents_360, null);
                badge = R.drawable.arrow_map_360;
            } else if (metrics.widthPixels == 600) {
                badge = R.drawable.arrow_map_360;
                mWindow = getLayoutInflater().inflate(R.layout.custom_info_contents_600, null);
            } else if (metrics.widthPixels == 800) {
                badge = R.drawable.arrow_map_tab;
                mWindow = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
            } else {
                badge = R.drawable.arrow_map;
                mWindow = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
            }

        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);

            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mWindow);

            return mWindow;
        }

        /**
         * Colors the title a darker grey than the snippet. A null title or snippet clears the
         * matching text, so text from the previous marker never remains in the reused view.
         */
        private void render(Marker marker, View view) {
            ((ImageView) view.findViewById(R.id.badge)).setImageResource(badge);
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                SpannableString titleText = new SpannableString(title);
                titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#636564")), 0, titleText.length(), 0);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            if (snippet != null) {
                SpannableString snippetText = new SpannableString(snippet);
                snippetText.setSpan(new ForegroundColorSpan(Color.parseColor("#8B8B8B")), 0, snippetText.length(), 0);
                snippetUi.setText(snippetText);
            } else {
                snippetUi.setText("");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates end with the screen.
        if (mlocListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
    }

    /**
     * Prefers the network provider over GPS and asks for updates at least 100000 ms (100 s) and 10
     * m apart. The last known fix seeds location and may itself be null. When neither provider is
     * enabled, the listener is created but never registered, and location is set to null.
     */
    private void getCurrentLocation() {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();

        if (mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100000, 10, mlocListener);

            location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100000, 10, mlocListener);

            location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            location = null;
        }
    }

    /**
     * Only onLocationChanged acts. Each new fix replaces location and retries the centering, which
     * stops moving the camera once alreadySetToNearest is latched.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            location = loc;
            trySetMapToNearestLocation();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }
}
