package com.fendaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.fendaro.session.UserSession;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	public static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().visible().get();
	}

	/** Starts the activity that the app asked for last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Class<T> expected) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getName() + " to be started, got " + next);
		}
		return start(expected, next);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The resource a view's background or image drawable was loaded from. */
	public static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The formatter a series of the plot is drawn with. */
	public static LineAndPointFormatter format(XYPlot plot, XYSeries series) {
		return (LineAndPointFormatter) plot.getFormatter(series, LineAndPointRenderer.class);
	}

	/** Fails when a series of the plot draws its point labels in white, unreadable on the plot. */
	public static void assertPointLabelsReadable(XYPlot plot) {
		for (XYSeries series : plot.getSeriesSet()) {
			LineAndPointFormatter format = format(plot, series);
			if (format.getPointLabelFormatter().getTextPaint().getColor() == Color.WHITE) {
				throw new AssertionError("white point labels on " + series.getTitle());
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ends the process-wide session, so the next test starts with a new one. */
	public static void resetSession() throws Exception {
		Field instance = UserSession.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((UserSession) instance.get(null)).onDestroy();
		}
	}
}
