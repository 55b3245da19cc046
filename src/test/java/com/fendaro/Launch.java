/*
 * Runs the app as a launcher would, inside Robolectric. It looks up the package's launcher
 * activity and starts it, then waits up to 5 s for the screen that this activity opens on its own.
 * It builds that screen visibly, prints the texts it shows and writes a PNG of its window. The
 * system property "lang" set to "f" switches resources and the default locale to French before
 * anything starts. NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package com.fendaro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app as a launcher does and shows the screen in front.
 * Run with -Dtest=Launch; -Dlang=f for French.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// Must run before the first activity is built, so that every screen loads French
		// resources.
		if ("f".equals(System.getProperty("lang"))) {
			RuntimeEnvironment.setQualifiers("fr");
			Locale.setDefault(Locale.FRENCH);
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first activity that answers the MAIN/LAUNCHER intent; get(0) throws if there
		// is none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		// Gives the intent an explicit component, as a real launcher's intent has.
		main.setClassName(app, launcher.activityInfo.name);
		Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup();

		// Robolectric only records the start request made by the first screen. The test therefore
		// builds the next activity itself from the recorded intent.
		Intent next = TestSupport.awaitStartedActivity(app, 5000);
		Activity front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().visible().get();
		System.out.println("Activity in front: " + front.getClass().getName());
		View root = front.getWindow().getDecorView();
		printTexts(root);

		// Uses the decor view's size after layout, so the PNG covers the whole window.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// Without the property the file is target/start-g.png; with -Dlang=f it is
		// target/start-f.png.
		String png = "target/start-" + (System.getProperty("lang", "g")) + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png);
	}

	/**
	 * Walks the view tree depth first. isShown is false when the view or any ancestor is hidden,
	 * so a hidden subtree is skipped as a whole, and empty texts are not printed.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
