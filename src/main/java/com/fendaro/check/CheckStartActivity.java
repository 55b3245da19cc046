/*
 * Shows the introduction to the check questionnaire and opens QuestionsActivity when the start
 * button is pressed. onCreate measures the screen, sets the size flags and picks a layout by exact
 * width. It then stores the context and language flag before initControls, which needs both for
 * the tab bar images, the intro text and the start Intent. initControls marks the check tab as
 * active and the home tab as inactive, and onResume sets the third and fourth tab images again
 * each time the screen returns to the front.
 */
package com.fendaro.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.home.CustomBottom;
import com.fendaro.utils.LanguageIdentify;

public class CheckStartActivity extends Activity {

	private CustomBottom tabbar;

	private Context context = null;

	private TextView header;

	private DisplayMetrics metrics = new DisplayMetrics();

	/**
	 * Same size rule as BaseActivity: index 2 for widths of 800 and up, index 1 for 600 to 799
	 * other than 720, otherwise index 0.
	 */
	private Boolean[] dimention = { true, false, false };

	private String identify;

	private TextView txt_check_info;

	private Button btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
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
		 // Layout choice uses exact widths, unlike the ranges above: a 640-wide screen gets the
		 // default layout but the index 1 drawables.
		 if(metrics.widthPixels == 720)
			 setContentView(R.layout.checkstart_360);
		 else
			 if(metrics.widthPixels == 600)
			 setContentView(R.layout.checkstart_600);
		 else
		setContentView(R.layout.checkstart);
		context = this;
		identify = LanguageIdentify.getLanguageFlag();
		initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ("f".equalsIgnoreCase(identify)) {

			// The combined test picks the same drawable as the nested form used elsewhere, since
			// both larger sizes map to the x-prefixed image.
			tabbar.tab3.setBackgroundResource((dimention[2] || dimention[1]) ? R.drawable.xtab_mesure : R.drawable.tab_mesure);
			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal : (dimention[1] ? R.drawable.xtab_journal : R.drawable.tab_journal));

		} else {

			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung : (dimention[1] ? R.drawable.xtab_messung : R.drawable.tab_messung));

			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch : (dimention[1] ? R.drawable.xtab_tagebuch : R.drawable.tab_tagebuch));
		}
	}

	private void initControls() {

		tabbar = (CustomBottom) findViewById(R.id.custombottom);
		tabbar.init(context);
		tabbar.tab1.setBackgroundResource(dimention[2] ? R.drawable.xtab_home : (dimention[1] ? R.drawable.xtab_home : R.drawable.tab_home));
		tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_act : (dimention[1] ? R.drawable.xtab_check_act : R.drawable.tab_check_act));
		if ("f".equalsIgnoreCase(identify)) {
			// With the "f" flag, the active check image just set is replaced by its _f variant.
			tabbar.tab2.setBackgroundResource(dimention[2] ? R.drawable.xtab_check_act_f : (dimention[1] ? R.drawable.xtab_check_act_f : R.drawable.tab_check_act_f));
			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_mesure : (dimention[1] ? R.drawable.xtab_mesure : R.drawable.tab_mesure));
			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_journal : (dimention[1] ? R.drawable.xtab_journal : R.drawable.tab_journal));

		} else {
			tabbar.tab3.setBackgroundResource(dimention[2] ? R.drawable.xtab_messung : (dimention[1] ? R.drawable.xtab_messung : R.drawable.tab_messung));

			tabbar.tab4.setBackgroundResource(dimention[2] ? R.drawable.xtab_tagebuch : (dimention[1] ? R.drawable.xtab_tagebuch : R.drawable.tab_tagebuch));
		}

		header = (TextView) findViewById(R.id.header);
		Typeface daxBold = Typeface.createFromAsset(getAssets(),
				"Dax_Bold.ttf");
		Typeface daxReg = Typeface.createFromAsset(getAssets(),
				"Dax_Regular.ttf");

		// The header is a fixed literal and does not follow the language flag, unlike the intro
		// text below.
		header.setText("Check");
		header.setTypeface(daxBold);
		txt_check_info = (TextView) findViewById(R.id.txt_check_info);
		txt_check_info.setText(getResources().getIdentifier(
				"@string/" + identify + "_check_intro", "value",
				getPackageName()));
		txt_check_info.setTypeface(daxReg);
		btn_start = (Button) findViewById(R.id.start);
		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QuestionsActivity.class);
				startActivity(intent);

			}
		});

	}

}
