/*
 * Shows a startup screen, prepares the bundled database, then hands over to the home screen after
 * two seconds. onCreate picks a layout by exact screen width, resets the stored "result"
 * preference to 0, styles the title in the bold font and chooses its text by the language flag. It
 * creates the database and only then starts the timer, so the database exists before HomeActivity
 * opens.
 */
package com.fendaro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.fendaro.home.HomeActivity;
import com.fendaro.utils.DatabaseHelper;
import com.fendaro.utils.LanguageIdentify;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	private DisplayMetrics metrics = new DisplayMetrics();
	private TextView title;
	private String identify;
	/**
	 * Created in changeScreen; onBackPressed cancels it, which relies on onCreate having already
	 * run.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		identify = LanguageIdentify.getLanguageFlag();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only the exact widths 720 and 600 get their own layouts; any other width, such as 1080,
		// falls to the default one.
		if (metrics.widthPixels == 720)
			setContentView(R.layout.splash_360);
		else
			if(metrics.widthPixels == 600)
				setContentView(R.layout.splash_600);
			else
			setContentView(R.layout.splash);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("result", 0);
		// commit writes synchronously, so the reset is stored before any later screen reads it.
		editor.commit();
		Typeface daxBold = Typeface.createFromAsset(getAssets(), "Dax_Bold.ttf");
		title = (TextView) findViewById(R.id.textView1);
		title.setTypeface(daxBold);
		if ("f".equalsIgnoreCase(identify)) {

			if ((metrics.widthPixels == 720)||(metrics.widthPixels == 600))
				title.setText(getString(R.string.f_splashname_big));
			else
				title.setText(getString(R.string.f_splashname));
		} else
			title.setText(getString(R.string.g_splashname));
		CreatDatabase();
		changeScreen();

	}

	private void changeScreen() {
		timer = new Timer();
		// Runs once after 2000 ms on the Timer's own thread, then starts HomeActivity, finishes
		// the splash and ends the thread. Back cancels it before.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Intent myintent = new Intent(SplashActivity.this, HomeActivity.class);
				startActivity(myintent);
				SplashActivity.this.finish();
				timer.cancel();

			}
		}, 2000);

	}

	private void CreatDatabase() {
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {

			// The IOException becomes an unchecked Error that leaves onCreate, so startup stops
			// instead of continuing without a database.
			throw new Error("Unable to create database");

		}
		myDbHelper.close();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		timer.cancel();
		finish();

	}

}
