/*
 * Shows one store on a Google map. The store arrives as a serialized MapAddressDetails in the
 * "mapObject" extra and gets a marker with a size-matched pin and a custom info window, while its
 * address is written into an overlay panel. onCreate measures the display to pick the layout and
 * drawable size, then initializes Maps, and only if that succeeds does initcontrol set up the
 * tabs, texts, buttons and map fragment. The map itself is configured in a delayed callback, which
 * assigns googleMap, mapoverlay and txtAddress before setMarker uses all three.
 */
package com.fendaro.fachges;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.fendaro.home.SingleInformationActivity;
import com.fendaro.utils.LanguageIdentify;
import com.fendaro.utils.Utils;

public class SinglePinActivity extends FragmentActivity {
	/**
	 * The map fragment is added under this tag, and the delayed callback finds it again by the
	 * same tag.
	 */
	private static final String FRAGMENT_MAP_TAG = "SinglePinActivity.mapFragment";
	private static final String TAG = "*** SinglePinActivity";
	private Context context;
	private TextView header;

	private GoogleMap googleMap;
	private TextView txtAddress;
	ProgressDialog dialog;
	private DisplayMetrics metrics = new DisplayMetrics();
	private LinearLayout mapoverlay;

	/**
	 * Flags for small, medium and large, in that order; onCreate leaves exactly one of them true.
	 */
	private Boolean[] dimention = { true, false, false };
	private CustomBottom tabbar;
	private Button back;
	private String identity;
	private TextView add_txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// These are the same bands as in the result screen: 800 and up is large, 600 to 799 except
		// 720 is medium, and all other widths are small.
		if (metrics.widthPixels >= 800) {
			dimention[0] = false;
			dimention[1] = false;
			dimention[2] = true;
		} else if (metrics.widthPixels == 720) {
			// 720 px keeps the default (small) drawables
		} else if (metrics.widthPixels >= 600 && 800 > metrics.widthPixels) {
			dimention[0] = false;
			dimention[1] = true;
			dimention[2] = false;

		}

		// Exact widths pick the layout: 720 and 600 each have their own, and every other width
		// uses activity_main.
		setContentView((metrics.widthPixels == 720) ? R.layout.activity_main_360
				: (metrics.widthPixels == 600) ? R.layout.activity_main_600
						: R.layout.activity_main);

		context = this;
		identity = LanguageIdentify.getLanguageFlag();

		boolean initialized = true;
		try {
			// If Play Services are unavailable, the user gets a toast and initcontrol is skipped,
			// so the layout shows with no tabs, texts or map set up.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
			Log.e(TAG, "Google play service not available: " + e.getMessage());
			initialized = false;
			Utils.showToastMessage(SinglePinActivity.this,
					R.string.gms_not_available_maps);
		}
		if (initialized) {
			initcontrol();
		}
	}

	private void initcontrol() {

		tabbar = (CustomBottom) findViewById(R.id.custombottom);
		tabbar.init(context);
		// Here tab1 gets its active background. Tab2 gets its default first, then its _f variant
		// for the "f" flag.
		tabbar.tab1.setBackgroundResource(dimention[2] ? R.drawable.xtab_home_act
				: dimention[1] ? R.drawable.xtab_home_act
						: R.drawable.tab_home_act);
		tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check
				: dimention[1] ? R.drawable.xtab_check
						: R.drawable.tab_check);

		if ("f".equalsIgnoreCase(identity)) {
			tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_f
					: dimention[1] ? R.drawable.xtab_check_f
							: R.drawable.tab_check_f);
			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure
					: dimention[1] ? R.drawable.xtab_mesure
							: R.drawable.tab_mesure);
			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal
					: dimention[1] ? R.drawable.xtab_journal
							: R.drawable.tab_journal);

		} else {

			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung
					: dimention[1] ? R.drawable.xtab_messung
							: R.drawable.tab_messung);
			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch
					: dimention[1] ? R.drawable.xtab_tagebuch
							: R.drawable.tab_tagebuch);
		}

		Typeface daxBold = Typeface.createFromAsset(getAssets(), "Dax_Bold.ttf");
		Typeface daxReg = Typeface.createFromAsset(getAssets(), "Dax_Regular.ttf");

		header = (TextView) findViewById(R.id.header);
		header.setText(getResources().getIdentifier(
				"@string/" + identity + "_home5", "value", getPackageName()));
		header.setTypeface(daxBold);

		Button goToSingleInfo = (Button) findViewById(R.id.goToSingleInfo);
		if (goToSingleInfo != null) {
			goToSingleInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent goToSingleInfoIntent = new Intent(context, SingleInformationActivity.class);
					startActivity(goToSingleInfoIntent);
					overridePendingTransition(0, 0);
				}
			});
		}

		add_txt = (TextView) findViewById(R.id.add_txt);
		add_txt.setTypeface(daxReg);
		// This label is fixed text rather than a string looked up by language flag.
		add_txt.setText("Address");
		
		back = (Button) findViewById(R.id.button1);
		back.setTypeface(daxBold);
		back.setText(getResources().getIdentifier(
				"@string/" + identity + "_measure_back", "value",
				getPackageName()));

		// Back starts the store finder screen as a new activity instead of finishing this one.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent back = new Intent(SinglePinActivity.this,
						StoreFinderMapActivity.class);
				startActivity(back);
				overridePendingTransition(0, 0);
			}
		});

		// Put a new map fragment into the placeholder
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.mapPlaceholder, new SupportMapFragment(), FRAGMENT_MAP_TAG).disallowAddToBackStack().commit();

		// The map is set up once the fragment transaction has had time to complete
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentManager fm = getSupportFragmentManager();
				SupportMapFragment mapFragment = (SupportMapFragment) fm
						.findFragmentByTag(FRAGMENT_MAP_TAG);
				// Nothing to set up once the screen is left, or while the map has no view.
				if (mapFragment == null || mapFragment.getMap() == null)
					return;
				// The order matters here: googleMap, mapoverlay and txtAddress must all be
				// assigned before setMarker, which reads every one of them.
				googleMap = mapFragment.getMap();
				googleMap.setMyLocationEnabled(true);
				// The overlay stays hidden until setMarker has filled in the address, and
				// setMarker shows it again.
				mapoverlay = (LinearLayout) findViewById(R.id.mapdata_lay);
				mapoverlay.setVisibility(View.GONE);
				txtAddress = (TextView) findViewById(R.id.address);
				// The extra must hold a non-null MapAddressDetails, because setMarker reads its
				// coordinates without a check.
				MapAddressDetails mapObj = (MapAddressDetails) getIntent()
						.getSerializableExtra("mapObject");
				setMarker(mapObj);
				googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng arg0) {
					}
				});
			}
		}, 500);
	}

	/**
	 * The three branches differ only in the icon. The large flag (widths of 800 and up) gets xpin,
	 * exactly 600 px gets lpin, and every other width gets pin, including 720 and 601–799. The
	 * camera then zooms to level 17 on the store, and the overlay shows the name, the street, and
	 * the zip code with the place on three lines.
	 */
	private void setMarker(final MapAddressDetails mapObj) {
		LatLng storePosition = new LatLng(mapObj.getLat(), mapObj.getLng());
		if (dimention[2]) {
			googleMap.addMarker(new MarkerOptions()
					.position(storePosition)
					.title(mapObj.getPharmaName())
					.snippet(
							mapObj.getStreet() + " " + mapObj.getZipcode()
									+ " " + mapObj.getPlace())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.xpin)));
		} else if (metrics.widthPixels == 600) {
			googleMap
					.addMarker(new MarkerOptions()
							.position(storePosition)
							.title(mapObj.getPharmaName())
							.snippet(
									mapObj.getStreet() + " "
											+ mapObj.getZipcode() + " "
											+ mapObj.getPlace())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.lpin)));
		} else {
			googleMap
					.addMarker(new MarkerOptions()
							.position(storePosition)
							.title(mapObj.getPharmaName())
							.snippet(
									mapObj.getStreet() + " "
											+ mapObj.getZipcode() + " "
											+ mapObj.getPlace())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.pin)));
		}
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapObj.getLat(), mapObj.getLng()), 17));
		txtAddress.setText(mapObj.getPharmaName() + "\n" + mapObj.getStreet()
				+ "\n" + mapObj.getZipcode() + " " + mapObj.getPlace());
		mapoverlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates one view in the constructor and reuses it for every marker. Width picks the layout
	 * and badge: 720 and 600 share the _360 arrow with their own layouts, and exactly 800 uses
	 * arrow_map_tab. Any other width, including 1080, uses arrow_map with the default layout.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private View mWindow;
		int badge;

		CustomInfoWindowAdapter() {
			if (metrics.widthPixels == 720) {
				mWindow = getLayoutInflater().inflate(
						R.layout.custom_info_contents_360, null);
				badge = R.drawable.arrow_map_360;
			} else if (metrics.widthPixels == 600) {
				
				badge = R.drawable.arrow_map_360;
				mWindow = getLayoutInflater().inflate(
						R.layout.custom_info_contents_600, null);
			} else if (metrics.widthPixels == 800) {
				badge = R.drawable.arrow_map_tab;
				mWindow = getLayoutInflater().inflate(
						R.layout.custom_info_contents, null);
			} else {
				badge = R.drawable.arrow_map;
				mWindow = getLayoutInflater().inflate(
						R.layout.custom_info_contents, null);
			}

		}

		/**
		 * Because this returns a non-null view, the Maps library uses it as the whole info window
		 * and does not call getInfoContents for that marker.
		 */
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
		 * The view is shared, so both texts are rewritten on every call. A null title or snippet
		 * clears its field, so text from a marker shown earlier does not remain.
		 */
		private void render(final Marker marker, final View view) {
			((ImageView) view.findViewById(R.id.badge))
					.setImageResource(badge);

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));

			if (title != null) {
				// Spannable string allows us to edit the formatting of the text.
				SpannableString titleText = new SpannableString(title);
				// The span runs from 0 to the full length, so the whole title takes this color;
				// the snippet below gets its own, different color.
				titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#636564")), 0, titleText.length(), 0);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));

			if (snippet != null) {
				// Spannable string allows us to edit the formatting of the
				// text.
				SpannableString snippetText = new SpannableString(snippet);
				snippetText.setSpan(new ForegroundColorSpan(Color.parseColor("#8B8B8B")), 0, snippetText.length(), 0);
				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
		}

	}
}
