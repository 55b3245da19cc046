/*
 * Starts SplashActivity and checks its title, that the database file now exists, and that the
 * stored "result" preference is reset to 0. Home must not be started during setup, only later from
 * a timer thread, which then also finishes the splash.
 */
package com.fendaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fendaro.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startBuildsDatabaseResetsResultAndOpensHomeAfterTwoSeconds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Stores a nonzero value first, so the reset to 0 can be observed.
		prefs.edit().putInt("result", 7).commit();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertEquals("Erkältung & Grippe", ((TextView) splash.findViewById(R.id.textView1)).getText().toString());
		assertTrue(app.getDatabasePath("fendaro.db").exists());
		assertEquals(0, prefs.getInt("result", -1));
		// Nothing may be started right after setup, because the start to Home is delayed.
		assertEquals(null, shadowOf(app).peekNextStartedActivity());

		// Polls for up to 5 s, running the main looper meanwhile, until the timer thread's start
		// request shows up.
		Intent next = TestSupport.awaitStartedActivity(app, 5000);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		Thread.sleep(200); // the timer thread finishes the splash right after starting Home
		assertTrue(splash.isFinishing());
	}
}
