/*
 * Tests the information section: the menu list, the hygiene tips, the French immune system page,
 * two charts that react to touches, and the plant list with its detail page. Positions on the
 * charts are given in the coordinates of the chart artwork and scaled to the view's pixels before
 * the touch is sent. Each test ends the shared session afterwards.
 */
package com.fendaro.info;

import static com.fendaro.TestSupport.resourceOf;
import static com.fendaro.TestSupport.start;
import static com.fendaro.TestSupport.startNext;
import static com.fendaro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendaro.R;
import com.fendaro.TestSupport;
import com.fendaro.home.InfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@After
	public void endSession() throws Exception {
		TestSupport.resetSession();
	}

	/** Touches the chart at a point of its 640 px wide artwork. */
	private static void touchChart(Activity screen, float artX, float artY, float artHeight) {
		// The art point is scaled by the view's size. On a 1280 px wide view, art x 300 becomes
		// 300 × 1280 / 640 = 600 px, and y is scaled by height over artHeight in the same way.
		View chart = screen.findViewById(R.id.top_header_chart);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, so the charts must react to the press alone.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				artX * chart.getWidth() / 640f, artY * chart.getHeight() / artHeight, 0));
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		InfoActivity menu = start(InfoActivity.class);
		ListView list = menu.findViewById(R.id.listView1);
		// Five menu rows, which the loop below maps in order to their screens.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Krankheitsverlauf", text(list.getChildAt(2), R.id.item_textView));
		// Row 1 has the light green background.
		assertEquals(menu.getResources().getColor(R.color.lite_green_bg),
				((ColorDrawable) list.getChildAt(1).findViewById(R.id.item_layout).getBackground()).getColor());
		Class<?>[] screens = { InfoGeneralActivity.class, InfoImmunsystemActivity.class, KrankhActivity.class,
				VirenActivity.class, PflanzenheilkundeActivity.class };
		for (int row = 0; row < 5; row++) {
			shadowOf(list).performItemClick(row);
			assertEquals(screens[row].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void hygieneTipsShowTextAndImage() {
		InfoGeneralActivity tips = start(InfoGeneralActivity.class);
		ListView list = tips.findViewById(R.id.listView1);
		assertEquals("Hygiene-Tipps", text(tips, R.id.header));
		// Four tips. Row 3 shows the disposal image.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Hände waschen: Waschen Sie oft und gründlich die Hände.", text(list.getChildAt(1), R.id.item_textView));
		assertEquals(R.drawable.info_general_entsorgen,
				resourceOf(((ImageView) list.getChildAt(3).findViewById(R.id.item_image)).getDrawable()));
	}

	@Test
	@Config(qualifiers = "fr")
	public void immuneSystemShowsSixItemsAndTitle() {
		InfoImmunsystemActivity page = start(InfoImmunsystemActivity.class);
		assertEquals("Le système immunitaire", text(page, R.id.header));
		assertEquals("Le stress et le tabac les affaiblissent.", text(page, R.id.immunsystem_item_6));
		assertEquals("La peau et les muqueuses sont la première barrière.", text(page, R.id.immunsystem_item_2));
	}

	@Test
	public void courseChartAreasChangeTheText() {
		KrankhActivity page = start(KrankhActivity.class);
		assertEquals("Verlauf einer Erkältung", text(page, R.id.title));
		// The course chart's artwork is 346 units high. A touch at (600, 20) hits no area, so the
		// default title stays.
		touchChart(page, 600, 20, 346);
		assertEquals("Verlauf einer Erkältung", text(page, R.id.title));
		// (300, 200) lies in an area, which replaces both the title and the body.
		touchChart(page, 300, 200, 346);
		assertEquals("Schnupfen", text(page, R.id.title));
		assertEquals("Die Nase läuft und ist verstopft. Salzwasser hilft.", text(page, R.id.body));
		touchChart(page, 100, 80, 346);
		assertEquals("Halsschmerzen", text(page, R.id.title));
	}

	@Test
	public void virusChartOpensAndClosesThePopup() {
		VirenActivity page = start(VirenActivity.class);
		View popup = page.findViewById(R.id.popup);
		assertEquals("Erkältungsviren", text(page, R.id.title));
		// The virus chart's artwork is 523 units high. A touch near its corner at (20, 20) leaves
		// the popup hidden.
		touchChart(page, 20, 20, 523);
		assertEquals(View.GONE, popup.getVisibility());
		// (400, 280) opens the popup with one virus's texts.
		touchChart(page, 400, 280, 523);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Rhinoviren", text(page, R.id.popup_title));
		assertEquals("Die häufigste Ursache von Schnupfen.", text(page, R.id.popup_body));
		// The close button hides the popup again.
		page.findViewById(R.id.popup_close).performClick();
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void plantRowOpensItsPageWhosePanelToggles() {
		PflanzenheilkundeActivity plants = start(PflanzenheilkundeActivity.class);
		ListView list = plants.findViewById(R.id.listView1);
		// Eight plants. Row 3 shows its own text and image.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Salbei", text(list.getChildAt(3), R.id.item_textView));
		assertEquals(R.drawable.info_pflanzen_salbei, resourceOf(((ImageView) list.getChildAt(3).findViewById(R.id.item_image)).getDrawable()));
		// Row 0 opens the detail page of the first plant.
		shadowOf(list).performItemClick(0);
		PflanzenheilkundeInnerActivity page = startNext(PflanzenheilkundeInnerActivity.class);
		assertEquals("Efeu", text(page, R.id.title));
		assertEquals("Efeublätter lösen festsitzenden Schleim bei Husten.", text(page, R.id.body));
		assertEquals("Anwendung", text(page, R.id.info_pflanzen_anzeige));
		assertEquals("Fragen Sie in Ihrer Apotheke nach.", text(page, R.id.info_pflanzen_vogel));
		assertEquals(R.drawable.g_info_pflanzen_efeu_inner, resourceOf(((ImageView) page.findViewById(R.id.panel_img)).getDrawable()));

		View panel = page.findViewById(R.id.panel_body_bg);
		ImageView toggle = page.findViewById(R.id.panel_header_img_toggle);
		// Each tap on the header toggles the panel and switches the icon between minus (shown) and
		// plus (hidden). The first tap shows it.
		page.findViewById(R.id.panel_header).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(R.drawable.immunsystem_minus, resourceOf(toggle.getDrawable()));
		assertEquals("Als Saft oder Tropfen, mehrmals täglich.", text(page, R.id.panel_body));
		page.findViewById(R.id.panel_header).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.immunsystem_plus, resourceOf(toggle.getDrawable()));
	}

	@Test
	public void plantWithoutPanelTextHidesTheHeader() {
		// The "area" extra chooses the plant by key. For a plant that has no panel text, the whole
		// panel header is hidden.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PflanzenheilkundeInnerActivity.class).putExtra("area", "sonnentau");
		PflanzenheilkundeInnerActivity page = start(PflanzenheilkundeInnerActivity.class, intent);
		assertEquals("Sonnentau", text(page, R.id.title));
		assertEquals(View.GONE, page.findViewById(R.id.panel_header).getVisibility());
	}
}
