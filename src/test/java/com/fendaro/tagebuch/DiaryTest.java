/*
 * Robolectric tests of the symptom diary, mostly in the default German resources and in French
 * where a test is configured for it. Entries are written straight through the session's diary
 * provider or entered on TogebuchDetailActiviy, then read back from the month grid, the summary
 * text and the temperature and symptoms graphs. Calendars are opened plainly or through
 * startTagebuchActivity from a throwaway Activity, with startNext picking up the launched screen.
 * Some tests reset the session in between, to prove the entries were stored rather than only held
 * in memory.
 */
package com.fendaro.tagebuch;

import static com.fendaro.TestSupport.start;
import static com.fendaro.TestSupport.startNext;
import static com.fendaro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYPlotZoomPan;
import com.androidplot.xy.XYSeries;
import com.fendaro.R;
import com.fendaro.TestSupport;
import com.fendaro.provider.SymptomsTuple;
import com.fendaro.provider.TagebuchTuple;
import com.fendaro.session.UserSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	/**
	 * Milliseconds in a day. Stepping by it ignores daylight-saving shifts, which is why later
	 * checks allow a tolerance.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void endSession() throws Exception {
		TestSupport.resetSession();
	}

	private static Date today() {
		Calendar c = Calendar.getInstance();
		// Local midnight of today, built with the Date constructor (year offset 1900, month
		// 0-based) so it matches a whole-day date.
		return new Date(c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private void store(Date date, String fever, SymptomsTuple symptoms, String notes) {
		TagebuchTuple tuple = new TagebuchTuple();
		tuple.fieber = fever;
		tuple.symptomsTuple = symptoms;
		tuple.notizen = notes;
		// Writes an entry directly, bypassing the UI.
		UserSession.getInstance(app).getTagebuchProvider().setTagebuchTupleWithDate(app, date, tuple);
	}

	/** Opens the calendar on a month (1-based) as the detail screen does, with that month's day selected. */
	private TagebuchActivity showMonth(int year, int month, int day) {
		// month is 1-based here and is converted to 0-based for Date. The launcher activity only
		// serves to start the diary, which startNext returns.
		TagebuchActivity.startTagebuchActivity(Robolectric.setupActivity(Activity.class), new Date(year - 1900, month - 1, day), 0, month, year, month, year);
		return startNext(TagebuchActivity.class);
	}

	private static List<String> cells(TagebuchActivity diary) {
		// Idles first so the grid adapter has laid out its children before they are read.
		TestSupport.idle();
		GridView grid = diary.findViewById(R.id.calendar);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			cells.add(text(grid.getChildAt(i), R.id.calendar_day_gridcell));
		}
		return cells;
	}

	private static int cellOf(TagebuchActivity diary, String day, int from) {
		// Searching from the start index skips leading days of the previous month, which can
		// repeat a number. A missing day gives from - 1.
		return cells(diary).subList(from, cells(diary).size()).indexOf(day) + from;
	}

	private static void tapDay(TagebuchActivity diary, int cell) {
		// Goes through the shadow's item click, so the grid's item listener fires as on a real
		// tap.
		shadowOf((GridView) diary.findViewById(R.id.calendar)).performItemClick(cell);
	}

	@Test
	public void entryStoredInTheDetailIsMarkedSummarisedAndReadBack() throws Exception {
		TagebuchActivity diary = start(TagebuchActivity.class);
		Calendar now = Calendar.getInstance();
		assertTrue(text(diary, R.id.currentMonth).endsWith(" " + now.get(Calendar.YEAR)));
		assertEquals("Mo", text(diary, R.id.d_monday));
		int todayCell = cellOf(diary, String.valueOf(now.get(Calendar.DAY_OF_MONTH)), 0);
		TextView todayText = ((GridView) diary.findViewById(R.id.calendar)).getChildAt(todayCell).findViewById(R.id.calendar_day_gridcell);
		// Today's cell must be drawn in the green day colour.
		assertEquals(diary.getResources().getColor(R.color.cal_day_green), todayText.getCurrentTextColor());

		diary.findViewById(R.id.imagePlus).performClick();
		TogebuchDetailActiviy detail = startNext(TogebuchDetailActiviy.class);
		assertEquals("Tageseintrag", text(detail, R.id.header));
		((EditText) detail.findViewById(R.id.feiberEdit)).setText("38.5");
		((EditText) detail.findViewById(R.id.notizenEdit)).setText("Tee getrunken");
		// Button three on row one and button four on row five should store levels 3 and 4,
		// summarised as "mittlere" and "starke Beschwerden".
		detail.findViewById(R.id.td_st1_button_three).performClick();
		detail.findViewById(R.id.td_st5_button_four).performClick();
		detail.findViewById(R.id.td_btn_done).performClick();

		TagebuchActivity back = startNext(TagebuchActivity.class);
		View cell = ((GridView) back.findViewById(R.id.calendar)).getChildAt(todayCell);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.haveEvent).getVisibility());
		assertEquals("Symptome:\nFieber: 38.5° C\nHalsschmerzen: mittlere Beschwerden\nHusten: starke Beschwerden\nNotizen:\nTee getrunken",
				text(back, R.id.symptText));

		// A fresh session can only return the entry if the done button persisted it.
		TestSupport.resetSession();
		TagebuchTuple read = UserSession.getInstance(app).getTagebuchProvider().getTagebuchByDate(today());
		assertEquals("38.5", read.fieber);
		assertEquals(3, read.symptomsTuple.halsschmerzen);
		assertEquals(4, read.symptomsTuple.husten);
		assertEquals("Tee getrunken", read.notizen);
	}

	@Test
	public void monthsAndDaysAreBrowsedWithTheirEntries() {
		// Date months are 0-based, so these are 17 November and 3 December. The second argument is
		// the cold level read back at the end of the test.
		store(new Date(2025 - 1900, 10, 17), "", new SymptomsTuple(0, 2, 0, 0, 0), "");
		store(new Date(2025 - 1900, 11, 3), "", new SymptomsTuple(0, 0, 0, 0, 0), "Arzt angerufen");
		TagebuchActivity diary = showMonth(2025, 12, 17);
		assertEquals("Dezember 2025", text(diary, R.id.currentMonth));
		assertEquals("", text(diary, R.id.symptText));

		tapDay(diary, cellOf(diary, "3", 0));
		// A day with only notes has no symptom header, so its summary starts with a blank line.
		assertEquals("\nNotizen:\nArzt angerufen", text(diary, R.id.symptText));
		tapDay(diary, cellOf(diary, "17", 0));
		assertEquals("", text(diary, R.id.symptText));

		diary.findViewById(R.id.prevMonth).performClick();
		// The selected day 17 carries over to November, where its entry is marked and level 2
		// reads "leichte Beschwerden".
		assertEquals("November 2025", text(diary, R.id.currentMonth));
		assertEquals(View.VISIBLE, ((GridView) diary.findViewById(R.id.calendar)).getChildAt(cellOf(diary, "17", 0))
				.findViewById(R.id.haveEvent).getVisibility());
		assertEquals("Symptome:\nSchnupfen: leichte Beschwerden", text(diary, R.id.symptText));

		diary.findViewById(R.id.imagePlus).performClick();
		TogebuchDetailActiviy detail = startNext(TogebuchDetailActiviy.class);
		assertTrue(((RadioButton) detail.findViewById(R.id.td_st2_button_two)).isChecked());
		// Moving to the 18th, which has no entry, must clear the row's selection, checked as -1.
		detail.findViewById(R.id.td_next).performClick();
		assertTrue(text(detail, R.id.td_dateText).startsWith("18. "));
		assertEquals(-1, ((RadioGroup) detail.findViewById(R.id.td_segment_text2)).getCheckedRadioButtonId());
		detail.findViewById(R.id.td_prv).performClick();
		detail.findViewById(R.id.td_prv).performClick();
		assertTrue(text(detail, R.id.td_dateText).startsWith("16. "));

		// Level 3 is set on the 16th and again on the 17th. Saving on the 17th must add cough 3
		// there and keep the cold level 2 it already had.
		detail.findViewById(R.id.td_st5_button_three).performClick();
		detail.findViewById(R.id.td_next).performClick();
		detail.findViewById(R.id.td_st5_button_three).performClick();
		detail.findViewById(R.id.td_btn_done).performClick();
		SymptomsTuple stored = UserSession.getInstance(app).getTagebuchProvider().getTagebuchByDate(new Date(2025 - 1900, 10, 17)).symptomsTuple;
		assertEquals(2, stored.schnupfen);
		assertEquals(3, stored.husten);
	}

	@Test
	public void monthGridStartsOnMondayAndFillsWholeWeeks() throws Exception {
		// June 2025 starts on a Sunday, September 2025 on a Monday.
		List<String> june = cells(showMonth(2025, 6, 1));
		// Weeks start Monday, so June 2025 shows 26–31 May first, puts 1 June at index 6 and fills
		// six weeks (6 + 30 days rounded up to 42). September starts on a Monday and fits exactly
		// five weeks (35 cells).
		assertEquals("26", june.get(0));
		assertEquals("1", june.get(6));
		assertEquals(42, june.size());
		List<String> september = cells(showMonth(2025, 9, 1));
		assertEquals("1", september.get(0));
		assertEquals(35, september.size());
		// A leap February, and the March after it.
		List<String> february = cells(showMonth(2024, 2, 1));
		// 1 February 2024 is a Thursday, after 29–31 January. Its 29th sits at index 3 + 28 = 31,
		// followed by 1 March.
		assertEquals("[29, 30, 31, 1]", february.subList(0, 4).toString());
		assertEquals("29", february.get(31));
		assertEquals("1", february.get(32));
		assertEquals("[26, 27, 28, 29, 1]", cells(showMonth(2024, 3, 1)).subList(0, 5).toString());
		// The year's turn, carrying the selected day.
		TagebuchActivity january = showMonth(2026, 1, 31);
		// January 2026 shows 29–31 December first. The selected day 31 survives the move back to
		// December, and two moves forward give February, where the detail screen must show the
		// 28th, not an overflow.
		assertEquals("[29, 30, 31, 1]", cells(january).subList(0, 4).toString());
		january.findViewById(R.id.prevMonth).performClick();
		assertEquals("Dezember 2025", text(january, R.id.currentMonth));
		january.findViewById(R.id.nextMonth).performClick();
		january.findViewById(R.id.nextMonth).performClick();
		assertEquals("Februar 2026", text(january, R.id.currentMonth));
		january.findViewById(R.id.imagePlus).performClick();
		assertTrue(text(startNext(TogebuchDetailActiviy.class), R.id.td_dateText).startsWith("28. "));
		// Opened without a date on 31 January 2026.
		TagebuchActivity opened = start(TagebuchActivity.class);
		Calendar thirtyFirst = Calendar.getInstance();
		thirtyFirst.set(2026, Calendar.JANUARY, 31);
		set(opened, "_calendar", thirtyFirst);
		set(opened, "month", 1);
		set(opened, "year", 2026);
		opened.findViewById(R.id.nextMonth).performClick();
		assertEquals("Februar 2026", text(opened, R.id.currentMonth));
	}

	private static void set(Object target, String field, Object value) throws Exception {
		// getDeclaredField only sees fields declared on the runtime class itself, so inherited
		// fields cannot be set this way.
		Field declared = target.getClass().getDeclaredField(field);
		declared.setAccessible(true);
		declared.set(target, value);
	}

	@Test
	@Config(qualifiers = "fr")
	public void summaryInFrenchAndASecondTapClearsALevel() {
		store(new Date(2025 - 1900, 11, 3), "39", new SymptomsTuple(0, 0, 1, 0, 0), "");
		TagebuchActivity diary = showMonth(2025, 12, 3);
		// The French resources give "Lu" and "Décembre". Headache level 1 reads "pas de
		// symptômes".
		assertEquals("Lu", text(diary, R.id.d_monday));
		assertEquals("Décembre 2025", text(diary, R.id.currentMonth));
		assertEquals("Symptômes:\nFièvre: 39° C\nMal de tête: pas de symptômes", text(diary, R.id.symptText));

		diary.findViewById(R.id.imagePlus).performClick();
		TogebuchDetailActiviy detail = startNext(TogebuchDetailActiviy.class);
		// Tapping the selected cold button again clears it to 0. Three taps on throat level four
		// leave it set, because the count is odd.
		detail.findViewById(R.id.td_st2_button_one).performClick();
		detail.findViewById(R.id.td_st2_button_one).performClick();
		detail.findViewById(R.id.td_st4_button_two).performClick();
		for (int tap = 0; tap < 3; tap++) {
			detail.findViewById(R.id.td_st1_button_four).performClick();
		}
		detail.findViewById(R.id.td_btn_done).performClick();
		SymptomsTuple stored = UserSession.getInstance(app).getTagebuchProvider().getTagebuchByDate(new Date(2025 - 1900, 11, 3)).symptomsTuple;
		assertEquals(0, stored.schnupfen);
		assertEquals(2, stored.gliederschmerzen);
		assertEquals(1, stored.kopfschmerzen);
		assertEquals(4, stored.halsschmerzen);
	}

	private static void drag(View plot, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// A single-finger drag along y = 50: down, move and up, 10 ms apart.
		plot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		plot.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
		plot.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	private static LineAndPointFormatter format(XYPlot plot) {
		// The formatter of the first series, used to check that its paints are visible.
		return TestSupport.format(plot, plot.getSeriesSet().iterator().next());
	}

	@Test
	public void temperatureGraphShowsTheReadingsAndPans() {
		Date last = new Date(2025 - 1900, 11, 20);
		store(last, "38.2", new SymptomsTuple(), "");
		ActivityController<TagebuchTemperatureGraphActivity> shown = Robolectric.buildActivity(TagebuchTemperatureGraphActivity.class).setup().visible();
		TagebuchTemperatureGraphActivity graph = shown.get();
		XYPlotZoomPan plot = graph.findViewById(R.id.tempPlot);
		XYSeries single = plot.getSeriesSet().iterator().next();
		// A lone reading still gives a two-point series whose first point is the stored reading
		// and date.
		assertEquals(2, single.size());
		assertEquals(38.2f, single.getY(0).floatValue(), 0.001);
		assertEquals(last.getTime(), single.getX(0).longValue());
		TestSupport.assertPointLabelsReadable(plot);
		assertEquals("Temperatur", text(graph, R.id.header));
		shown.pause().resume();
		assertTrue(format(plot).getVertexPaint().getColor() != Color.TRANSPARENT);

		// Adds 14 earlier days with readings 37.1 to 37.9 and then 37.0, since d = 10 gives
		// "37.0". Pausing and resuming must reload all 15 points.
		for (int d = 1; d <= 14; d++) {
			store(new Date(last.getTime() - d * DAY), "37." + (d % 10), new SymptomsTuple(), "");
		}
		shown.pause().resume();
		assertEquals(15, plot.getSeriesSet().iterator().next().size());
		assertTrue(format(plot).getLinePaint().getColor() != Color.TRANSPARENT);
		// The visible window spans seven days ending at the last reading, within 200000 ms.
		assertEquals(last.getTime() - 7 * DAY, plot.getCalculatedMinX().doubleValue(), 200000);
		assertEquals(last.getTime(), plot.getCalculatedMaxX().doubleValue(), 200000);

		// Dragging half the width pans half a window back: the minimum moves from 7 to 10.5 days
		// before the last reading.
		drag(plot, 100, 100 + plot.getWidth() / 2);
		plot.calculateMinMaxVals();
		assertEquals(last.getTime() - 10.5 * DAY, plot.getCalculatedMinX().doubleValue(), 0.1 * DAY);
		// Dragging three widths must stop at the earliest reading, 14 days back.
		drag(plot, 0, plot.getWidth() * 3);
		plot.calculateMinMaxVals();
		assertEquals(last.getTime() - 14 * DAY, plot.getCalculatedMinX().doubleValue(), 200000);

		// The second button must open the symptoms graph.
		graph.findViewById(R.id.button2).performClick();
		startNext(TagebuchSymptomsGraphActivity.class);
	}

	@Test
	public void symptomsGraphShowsFiveSeriesWithLevelLabels() {
		store(new Date(2025 - 1900, 11, 19), "", new SymptomsTuple(1, 2, 3, 4, 1), "");
		ActivityController<TagebuchSymptomsGraphActivity> shown = Robolectric.buildActivity(TagebuchSymptomsGraphActivity.class).setup().visible();
		TagebuchSymptomsGraphActivity graph = shown.get();
		XYPlotZoomPan plot = graph.findViewById(R.id.symptPlot);
		shown.pause().resume();
		// With one day of data each series must still show visible points. Once a second day is
		// added, every series has two points and a visible line.
		for (XYSeries series : plot.getSeriesSet()) {
			assertTrue(TestSupport.format(plot, series).getVertexPaint().getColor() != Color.TRANSPARENT);
		}
		store(new Date(2025 - 1900, 11, 20), "", new SymptomsTuple(4, 3, 2, 1, 2), "");
		shown.pause().resume();
		List<String> titles = new ArrayList<String>();
		for (XYSeries series : plot.getSeriesSet()) {
			titles.add(series.getTitle());
			assertEquals(2, series.size());
			assertTrue(TestSupport.format(plot, series).getLinePaint().getColor() != Color.TRANSPARENT);
		}
		assertTrue(titles.containsAll(Arrays.asList("Halsschmerzen", "Schnupfen", "Kopfschmerzen", "Gliederschmerzen", "Husten")));
		// The range axis labels level 3 as "mittlere ", with the trailing space.
		assertEquals("mittlere ", plot.getRangeValueFormat().format(3));
		TestSupport.assertPointLabelsReadable(plot);
		assertEquals("Symptome", text(graph, R.id.header));
	}
}
