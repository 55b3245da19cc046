package com.fendaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

/** Helpers shared by the tests. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Waits for an activity start made from another thread, running the main looper meanwhile. */
	public static Intent awaitStartedActivity(Application app, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return intent;
	}
}
