/*
 * Shows the verdict for a numeric score passed in the "result" extra. The score is mapped to one
 * of three localized texts, the layout and tab drawables are chosen from the display width, and a
 * leaf background image is stretched to that width. onCreate measures the display first, because
 * the size flags it sets decide which drawables initControls and onResume apply to the bottom tab
 * bar. Localized strings are looked up by a name built from the language flag, so the flag must be
 * read before initControls runs. The result button opens the store finder map, and the optional
 * back button returns to the previous screen.
 */
package com.fendaro.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.fachges.StoreFinderMapActivity;
import com.fendaro.home.CustomBottom;
import com.fendaro.home.SingleInformationActivity;
import com.fendaro.utils.LanguageIdentify;

public class ResultTextActivity extends Activity {
	private Context context = null;
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Size-class flags for small, medium and large, in that order. onCreate leaves exactly one of
	 * them true, and the nested ternaries below use x-prefixed drawables for medium and large and
	 * plain ones for small.
	 */
	private Boolean[] dimention = { true, false, false };

	private CustomBottom tabbar;

	private ImageView bg_image;

	private TextView header;
	 private TextView btn_result;
	private int result;
	private TextView txt_result;
	private String identify;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Widths of 800 and up count as large, and 600 to 799 except exactly 720 count as medium.
		// Everything else stays small, including 720 and anything under 600. For example, 768 px
		// gives medium and 720 px gives small.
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

		// The layout is chosen by exact width, independent of the flags: 720 gives resulttext_360,
		// 600 gives resulttext_600, and any other width, such as 768 or 1080, gives resulttext.
		setContentView((metrics.widthPixels == 720) ? R.layout.resulttext_360
				: (metrics.widthPixels == 600) ? R.layout.resulttext_600 : R.layout.resulttext);

		context = this;
		// This must be set before initControls, which builds resource names such as
		// "@string/f_results_title" from it.
		identify = LanguageIdentify.getLanguageFlag();

		initControls();
		bg_image = (ImageView) findViewById(R.id.imageView2);

		Drawable sd = getResources().getDrawable(
				getResources().getIdentifier("@drawable/leaf", null,
						getPackageName()));
		// The cast assumes the leaf drawable is a bitmap, which is then stretched to the display
		// width.
		Bitmap image = ((BitmapDrawable) sd).getBitmap();

		float scalingFactor = getBitmapScalingFactor(image);
		Bitmap newBitmap = scaleBitmap(image, scalingFactor);
		bg_image.setImageBitmap(newBitmap);

	}

	/**
	 * Returns the ratio of display width to bitmap width, so scaling by it makes the image as wide
	 * as the screen; for example, 1080 / 540 = 2.0.
	 */
	private float getBitmapScalingFactor(Bitmap bm) {
		int imageViewWidth = getWindowManager().getDefaultDisplay().getWidth();
		return (float) imageViewWidth / bm.getWidth();
	}

	/**
	 * Both sides are multiplied by the same factor to keep the aspect ratio, so with 2.0 a 540 x
	 * 300 bitmap becomes 1080 x 600. The int casts drop fractional pixels.
	 */
	public Bitmap scaleBitmap(Bitmap bm, float scalingFactor) {
		int newHeight = (int) (bm.getHeight() * scalingFactor);
		int newWidth = (int) (bm.getWidth() * scalingFactor);
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reapplies the language-specific tab backgrounds each time the screen returns to the
		// front. For other flags, tab2 keeps the background set in initControls.
		if ("f".equalsIgnoreCase(identify)) {
			tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_act_f
					: dimention[1] ? R.drawable.xtab_check_act_f
							: R.drawable.tab_check_act_f);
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

	}

	private void initControls() {

		tabbar = (CustomBottom) findViewById(R.id.custombottom);
		tabbar.init(context);
		// Tab1 and tab2 get their default backgrounds first, and for the "f" flag tab2 is then
		// overwritten with its _f variant.
		tabbar.tab1.setBackgroundResource(dimention[2] ? R.drawable.xtab_home
				: dimention[1] ? R.drawable.xtab_home
						: R.drawable.tab_home);
		tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_act
				: dimention[1] ? R.drawable.xtab_check_act
						: R.drawable.tab_check_act);

		if ("f".equalsIgnoreCase(identify)) {
			tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_act_f
					: dimention[1] ? R.drawable.xtab_check_act_f
							: R.drawable.tab_check_act_f);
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

		// A missing extra yields 0, which falls outside every band below, so the result text then
		// stays as the layout defines it.
		result = getIntent().getIntExtra("result", 0);
		
		 Log.e("Result", ""+result);

		Typeface daxBold = Typeface.createFromAsset(getAssets(), "Dax_Bold.ttf");
		Typeface daxReg = Typeface.createFromAsset(getAssets(), "Dax_Regular.ttf");
		header = (TextView) findViewById(R.id.header);

		txt_result = (TextView) findViewById(R.id.txt_result);

		btn_result = (TextView) findViewById(R.id.result_button);
		
		header.setTypeface(daxBold);
		header.setText(getResources().getIdentifier(
				"@string/" + identify + "_results_title", "value",
				getPackageName()));

		btn_result.setText(getResources().getIdentifier(
				"@string/" + identify + "_results_button", "value",
				getPackageName()));

		btn_result.setTypeface(daxBold);

		txt_result.setTypeface(daxReg);

		Button goToSingleInfo = (Button) findViewById(R.id.goToSingleInfo);
		// The null check lets this code run with layouts that have no such button; the back button
		// below is handled the same way.
		if (goToSingleInfo != null) {
			goToSingleInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent goToSingleInfoIntent = new Intent(
							getApplicationContext(),SingleInformationActivity.class);
					startActivity(goToSingleInfoIntent);
					overridePendingTransition(0, 0);
				}
			});
		}

		// Bands use inclusive bounds: 9–18 picks _results_A, 19–27 picks _results_B and 28–36
		// picks _results_C. For example, a score of 20 selects B, while scores below 9 or above 36
		// set no text.
		if (result >= 9 && result <= 18) {
			txt_result.setText(getResources().getIdentifier(
					"@string/" + identify + "_results_A", "value",
					getPackageName()));
		} else if (result >= 19 && result <= 27) {
			txt_result.setText(getResources().getIdentifier(
					"@string/" + identify + "_results_B", "value",
					getPackageName()));

		} else if (result >= 28 && result <= 36) {
			txt_result.setText(getResources().getIdentifier(
					"@string/" + identify + "_results_C", "value",
					getPackageName()));

		}

		Button btnback = (Button) findViewById(R.id.button1);
		if (btnback != null) {
			btnback.setTypeface(daxBold);
			btnback.setText(getResources().getIdentifier(
					"@string/" + identify + "_measure_back", null,
					getPackageName()));
			btnback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The no-animation override is requested before leaving, and then
					// onBackPressed, which is not overridden here, finishes the screen.
					overridePendingTransition(0, 0);
					onBackPressed();
				}
			});
		}

		// Opens the store finder map on top of this screen without a transition animation.
		btn_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						StoreFinderMapActivity.class);
				
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

	}
}
