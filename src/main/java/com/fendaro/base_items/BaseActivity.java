/*
 * Supplies shared screen setup for subclasses: initControls sizes the tab bar drawables by screen
 * width, picks the tab images and header text by the language flag, loads the two fonts and wires
 * the optional back and info buttons. Subclasses must call setContentView and assign context and
 * identity before calling it. The method looks up views in the current layout, passes context to
 * the tab bar and to the info Intent, and builds resource names from identity.
 */
package com.fendaro.base_items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.home.CustomBottom;
import com.fendaro.home.SingleInformationActivity;

public class BaseActivity extends Activity {

	protected Context context = null;

	protected DisplayMetrics metrics = new DisplayMetrics();

	/**
	 * Size flags: index 0 for small screens, 1 for widths 600 to 799 other than 720, 2 for 800 and
	 * up; exactly one is true after initControls.
	 */
	protected Boolean[] dimention = { true, false, false };

	protected CustomBottom tabbar;

	protected TextView header;

	protected String identity;

	protected Typeface daxReg, daxBold;

	protected Button back;
	
	protected Button infoButton;



	protected void initControls() {
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 720px wide screens keep the default (small) drawables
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

		tabbar = (CustomBottom) findViewById(R.id.custombottom);
		tabbar.init(context);
		// Both larger flags select the same x-prefixed drawables; for example width 1080 sets
		// index 2 and gets xtab images, while width 480 keeps index 0 and gets the tab_ images.
		tabbar.tab1.setBackgroundResource(dimention[2] ? R.drawable.xtab_home_act : (dimention[1] ? R.drawable.xtab_home_act : R.drawable.tab_home_act));
		tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check : (dimention[1] ? R.drawable.xtab_check : R.drawable.tab_check));
		if ("f".equalsIgnoreCase(identity)) {
			tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_f : (dimention[1] ? R.drawable.xtab_check_f : R.drawable.tab_check_f));
			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure : (dimention[1] ? R.drawable.xtab_mesure : R.drawable.tab_mesure));
			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal : (dimention[1] ? R.drawable.xtab_journal : R.drawable.tab_journal));

		} else {
			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung : (dimention[1] ? R.drawable.xtab_messung : R.drawable.tab_messung));
			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch : (dimention[1] ? R.drawable.xtab_tagebuch : R.drawable.tab_tagebuch));
		}
		daxReg = Typeface.createFromAsset(getAssets(), "Dax_Regular.ttf");
		daxBold = Typeface.createFromAsset(getAssets(), "Dax_Bold.ttf");
		header = (TextView) findViewById(R.id.header);
		
		
		// The string is found by name at run time, so for identity "f" a resource named
		// f_info_main_title must exist.
		header.setText(getResources()
				.getIdentifier(		"@string/" + identity + "_info_main_title", null, getPackageName()));
		header.setTypeface(daxBold);
		back = (Button) findViewById(R.id.button1);
		// Layouts without these buttons are allowed; each button is wired only when it is present.
		if (back != null) {
			back.setTypeface(daxBold);
			back.setText(getResources().getIdentifier("@string/" + identity +"_measure_back", null, getPackageName()));
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					overridePendingTransition(0, 0);
					onBackPressed();
				}
			});
		}
		
		infoButton = (Button) findViewById(R.id.goToSingleInfo);
		if (infoButton != null) {
			infoButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SingleInformationActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
		}


	}

}
