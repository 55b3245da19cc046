/*
 * Tests HomeActivity's menu entries and the shared bottom bar CustomBottom. Each screen shows the
 * image of its own tab as active, and a tap first shows the active image, then opens the tab's
 * screen. Texts and tab images are checked in German and French, at two screen widths. A further
 * test checks the language flag that LanguageIdentify derives from the default locale. Each test
 * ends the shared session afterwards.
 */
package com.fendaro.home;

import static com.fendaro.TestSupport.resourceOf;
import static com.fendaro.TestSupport.start;
import static com.fendaro.TestSupport.startNext;
import static com.fendaro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fendaro.R;
import com.fendaro.TestSupport;
import com.fendaro.check.QuestionsActivity;
import com.fendaro.fachges.StoreFinderMapActivity;
import com.fendaro.radar.RadarActivity;
import com.fendaro.tagebuch.TagebuchActivity;
import com.fendaro.utils.LanguageIdentify;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void endSession() throws Exception {
		TestSupport.resetSession();
	}

	/**
	 * Clicks the view and checks which activity the click asked for.
	 */
	private static void assertOpens(Activity from, int id, Class<?> screen) {
		from.findViewById(id).performClick();
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuItemsOpenTheirScreensAndLeafFillsTheWidth() {
		HomeActivity home = start(HomeActivity.class);
		assertOpens(home, R.id.check_immun_item, QuestionsActivity.class);
		assertOpens(home, R.id.radar, RadarActivity.class);
		home.findViewById(R.id.togebuch_item).performClick();
		// For the diary entry only the "activity" extra is checked, and it must be 1.
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("activity", 0));
		assertOpens(home, R.id.information, InfoActivity.class);
		assertOpens(home, R.id.fochge, StoreFinderMapActivity.class);

		ImageView leaf = home.findViewById(R.id.imageView2);
		// The leaf bitmap is scaled to exactly the display width in pixels.
		assertEquals(home.getResources().getDisplayMetrics().widthPixels,
				((BitmapDrawable) leaf.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tabsOpenTheirScreensAndShowTheActiveImage() {
		HomeActivity home = start(HomeActivity.class);
		CustomBottom bar = home.findViewById(R.id.custombottom);
		// On Home, tab 1 shows its active image and the other tabs show their plain images.
		assertEquals(R.drawable.tab_home_act, resourceOf(bar.tab1.getBackground()));
		assertEquals(R.drawable.tab_messung, resourceOf(bar.tab3.getBackground()));

		bar.tab3.performClick();
		// Switching tabs from Home finishes Home.
		assertTrue(home.isFinishing());
		RadarActivity radar = startNext(RadarActivity.class);
		CustomBottom radarBar = radar.findViewById(R.id.custombottom);
		assertEquals(R.drawable.tab_messung_act, resourceOf(radarBar.tab3.getBackground()));
		assertEquals(R.drawable.tab_home, resourceOf(radarBar.tab1.getBackground()));

		// The radar screen was built only once, so each tap on its bar below leaves one start
		// request, which startNext then takes.
		radarBar.tab2.performClick();
		// The tapped tab switches to its active image before the next screen opens.
		assertEquals(R.drawable.tab_check_act, resourceOf(radarBar.tab2.getBackground()));
		startNext(QuestionsActivity.class);
		radarBar.tab1.performClick();
		startNext(HomeActivity.class);
		radarBar.tab4.performClick();
		TagebuchActivity diary = startNext(TagebuchActivity.class);
		assertEquals(R.drawable.tab_tagebuch_act, resourceOf(((CustomBottom) diary.findViewById(R.id.custombottom)).tab4.getBackground()));
	}

	@Test
	public void homeInGerman() {
		HomeActivity home = start(HomeActivity.class);
		assertEquals("Immun-Check", text(home, R.id.textView1));
		assertEquals("Apotheke finden", text(home, R.id.textView5));
	}

	@Test
	@Config(qualifiers = "fr")
	public void homeInFrenchWithFrenchTabs() {
		HomeActivity home = start(HomeActivity.class);
		assertEquals("Check immunitaire", text(home, R.id.textView1));
		assertEquals("Radar de la grippe", text(home, R.id.textView2));
		assertEquals("Journal des symptômes", text(home, R.id.textView3));
		assertEquals("Informations", text(home, R.id.textView4));
		assertEquals("Trouver une pharmacie", text(home, R.id.textView5));
		CustomBottom bar = home.findViewById(R.id.custombottom);
		assertEquals(R.drawable.tab_check_f, resourceOf(bar.tab2.getBackground()));
		assertEquals(R.drawable.tab_mesure, resourceOf(bar.tab3.getBackground()));
		assertEquals(R.drawable.tab_journal, resourceOf(bar.tab4.getBackground()));
	}

	@Test
	public void infoButtonOpensTheInfoPageWithItsTexts() {
		InfoActivity info = start(InfoActivity.class);
		info.findViewById(R.id.goToSingleInfo).performClick();
		SingleInformationActivity page = startNext(SingleInformationActivity.class);
		assertEquals("Über diese App", text(page, R.id.info_single_bold1));
		assertTrue(text(page, R.id.info_single_plain1).startsWith("Die App begleitet"));
		assertEquals("Wichtig", text(page, R.id.info_single_bold2));
		assertTrue(text(page, R.id.info_single_plain2).startsWith("Die Inhalte"));
		assertEquals("Informationen", text(page, R.id.header));
		assertEquals("Zurück", text(page, R.id.button1));
		// button1 here only finishes the page.
		page.findViewById(R.id.button1).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-xhdpi")
	public void width720KeepsTheSmallTabImages() {
		CustomBottom bar = start(HomeActivity.class).findViewById(R.id.custombottom);
		assertEquals(R.drawable.tab_home_act, resourceOf(bar.tab1.getBackground()));
		assertEquals(R.drawable.tab_tagebuch, resourceOf(bar.tab4.getBackground()));
	}

	@Test
	@Config(qualifiers = "w600dp-mdpi")
	public void width600UsesTheLargeTabImages() {
		CustomBottom bar = start(InfoActivity.class).findViewById(R.id.custombottom);
		assertEquals(R.drawable.xtab_home_act, resourceOf(bar.tab1.getBackground()));
		assertEquals(R.drawable.xtab_check, resourceOf(bar.tab2.getBackground()));
	}

	@Test
	public void languageFlagIsFOnlyForFrench() {
		// "f" appears only for a French locale. German and every other locale, such as Italian,
		// give "g".
		Locale.setDefault(Locale.FRANCE);
		assertEquals("f", LanguageIdentify.getLanguageFlag());
		Locale.setDefault(Locale.GERMANY);
		assertEquals("g", LanguageIdentify.getLanguageFlag());
		Locale.setDefault(Locale.ITALIAN);
		assertEquals("g", LanguageIdentify.getLanguageFlag());
	}
}
