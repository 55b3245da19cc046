/*
 * Robolectric tests of the flu radar screen, fed weekly data by the TrendsStub server or by a
 * local HttpServer. Online tests start RadarActivity and wait until the map shows a date, then
 * read the map and history pager pages by view id. Offline tests cut the network through the
 * ConnectivityManager shadow and seed the private file "radar.txt", so any data shown must come
 * from that file. Each test ends by resetting the session, so cached state never carries into the
 * next test.
 */
package com.fendaro.radar;

import static com.fendaro.TestSupport.start;
import static com.fendaro.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.fendaro.R;
import com.fendaro.TestSupport;
import com.fendaro.provider.DatedValues;
import com.fendaro.provider.GetTrendsDataRequest;
import com.fendaro.session.UserSession;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
	/**
	 * Indexed by activity level. The stub writes level (week + region) % 4, so region 5 at week
	 * index n reads LEVELS[(n + 5) % 4]; for example, n = 100 gives 105 % 4 = 1, which is
	 * "gering".
	 */
	private static final String[] LEVELS = { "minimal", "gering", "mässig", "hoch" };
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void endSession() throws Exception {
		// Runs after every test, including failing ones, so the singleton session and its data do
		// not leak into the next test.
		TestSupport.resetSession();
	}

	/**
	 * The trends answer arrives off the main thread, so this polls for up to 10 seconds. Each pass
	 * runs pending looper work and sleeps 20 ms. If the date is still empty at the deadline it
	 * returns anyway, and the following asserts fail instead of the test hanging.
	 */
	private static RadarActivity startWithServerData() throws Exception {
		RadarActivity radar = start(RadarActivity.class);
		long end = System.currentTimeMillis() + 10000;
		while (text(radar, R.id.map_dateText).isEmpty() && System.currentTimeMillis() < end) {
			TestSupport.idle();
			Thread.sleep(20);
		}
		return radar;
	}

	/** The pager page that holds the view with this id. */
	private static View page(RadarActivity radar, int id) {
		// The id must lie inside a ViewPager page; otherwise the walk climbs past the view tree
		// and fails on the cast or on a null parent.
		View view = radar.findViewById(id);
		while (!(view.getParent() instanceof ViewPager)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static String shown(Date date) {
		// Nine pattern letters give the full month name in the default locale, which is the form
		// expected in the map's date text.
		return new SimpleDateFormat("dd. MMMMMMMMM yyyy").format(date);
	}

	/**
	 * Asserts that the strip has exactly 52 week cells and counts those whose background is not
	 * gray. The cast requires every cell background to be a plain ColorDrawable.
	 */
	private static int coloured(View hist, int weeksId) {
		LinearLayout weeks = hist.findViewById(weeksId);
		assertEquals(52, weeks.getChildCount());
		int coloured = 0;
		for (int i = 0; i < 52; i++) {
			if (((ColorDrawable) weeks.getChildAt(i).getBackground()).getColor() != Color.GRAY) {
				coloured++;
			}
		}
		return coloured;
	}

	private void networkOff() {
		// With no active network info the app sees itself offline, so it has to rely on what it
		// stored earlier.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void writeRadarFile(String... records) throws Exception {
		// MODE_PRIVATE replaces any earlier file. Each record is written length-prefixed in
		// modified UTF-8, as DataOutputStream.writeUTF produces it.
		DataOutputStream out = new DataOutputStream(app.openFileOutput("radar.txt", Context.MODE_PRIVATE));
		for (String record : records) {
			out.writeUTF(record);
		}
		out.close();
	}

	private static String record(Date date, int a, float i) {
		// Builds one cached day holding only region "5". The date is epoch milliseconds as a
		// string. Float concatenation means i = 400 appears as "i_value":400.0.
		return "{\"date\":\"" + date.getTime() + "\",\"values\":[{\"name\":\"5\",\"a_value\":" + a + ",\"i_value\":" + i + "}]}";
	}

	private static Date day(int yearsBack, int month, int day) {
		// clear() zeroes the time fields, so the result is local midnight. month is a 0-based
		// Calendar constant; for example, day(1, MARCH, 1) is 1 March of last year.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR) - yearsBack;
		c.clear();
		c.set(year, month, day);
		return c.getTime();
	}

	@Test
	public void trendsFromTheServerAreShownAndCachedForTheNextSession() throws Exception {
		List<Date> dates = TrendsStub.serveUpToToday();
		int newest = dates.size() - 1;
		View map = page(startWithServerData(), R.id.map_dateText);
		assertEquals(shown(dates.get(newest)), text(map, R.id.map_dateText));
		// The server's newest week, region 5, has level (newest + 5) % 4. Region 5 is expected to
		// be preselected, which the next two lines check.
		assertEquals("Grippeaktivität: " + LEVELS[(newest + 5) % 4], text(map, R.id.active_region));
		assertEquals(View.VISIBLE, map.findViewById(R.id.img_region_5_selected).getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.img_region_1_selected).getVisibility());

		// After the reset the session is rebuilt, and with the network off the cached list can
		// only come from what the first session saved.
		TestSupport.resetSession();
		networkOff();
		ArrayList<DatedValues> cached = UserSession.getInstance(app).getDatedRegionValues(app);
		// The cache must keep every week and keep them oldest first, so both ends match the stub's
		// dates.
		assertEquals(dates.size(), cached.size());
		assertEquals(dates.get(0), cached.get(0).date);
		assertEquals(dates.get(newest), cached.get(newest).date);
	}

	@Test
	public void mapStepsThroughTheDatesAndSelectsTheTappedRegion() throws Exception {
		List<Date> dates = TrendsStub.serveUpToToday();
		int newest = dates.size() - 1;
		RadarActivity radar = startWithServerData();
		View map = page(radar, R.id.map_dateText);
		// One step back shows the previous week and its level. Two steps forward must stop at the
		// newest week rather than run past it.
		map.findViewById(R.id.map_prv).performClick();
		assertEquals(shown(dates.get(newest - 1)), text(map, R.id.map_dateText));
		assertEquals("Grippeaktivität: " + LEVELS[(newest - 1 + 5) % 4], text(map, R.id.active_region));
		map.findViewById(R.id.map_next).performClick();
		map.findViewById(R.id.map_next).performClick();
		assertEquals(shown(dates.get(newest)), text(map, R.id.map_dateText));

		// Tapping region 2 moves the selection marker and switches the level to that region's
		// (newest + 2) % 4. The history page, a separate page, must show the region's cantons.
		map.findViewById(R.id.img_region_2).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.img_region_2_selected).getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.img_region_5_selected).getVisibility());
		assertEquals("Grippeaktivität: " + LEVELS[(newest + 2) % 4], text(map, R.id.active_region));
		assertEquals("Bern, Freiburg, Jura", text(page(radar, R.id.hist_dateText), R.id.active_region));
	}

	@Test
	@Config(qualifiers = "fr")
	public void historyComparesThisSeasonWithTheOthers() throws Exception {
		TrendsStub.serveUpToToday();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		View hist = page(startWithServerData(), R.id.hist_dateText);
		// The stub's data starts in July two years back. The history page's date names the other
		// season, one year before the one in thisYearsLabel. The French qualifier gives the region
		// name and the first month label "juil".
		assertEquals((year - 2) + "-" + (year - 1), text(hist, R.id.hist_dateText));
		assertEquals((year - 1) + "-" + year, text(hist, R.id.thisYearsLabel));
		assertEquals((year - 2) + "-" + (year - 1), text(hist, R.id.otherYearsLabel));
		assertEquals("Zurich et Suisse orientale", text(hist, R.id.active_region));
		assertEquals("juil", ((TextView) ((LinearLayout) hist.findViewById(R.id.monthNames)).getChildAt(0)).getText().toString());
		assertEquals(52, coloured(hist, R.id.thisYearWeeks));
		TestSupport.assertPointLabelsReadable((XYPlot) hist.findViewById(R.id.radarPlot));

		// One step back reaches the season from three to two years ago, which has no stub data, so
		// no week is coloured. Two steps forward must stop at the newest other season, whose 52
		// weeks all hold data.
		hist.findViewById(R.id.hist_prv).performClick();
		assertEquals((year - 3) + "-" + (year - 2), text(hist, R.id.hist_dateText));
		assertEquals(0, coloured(hist, R.id.otherYearWeeks));
		hist.findViewById(R.id.hist_next).performClick();
		hist.findViewById(R.id.hist_next).performClick();
		assertEquals((year - 2) + "-" + (year - 1), text(hist, R.id.hist_dateText));
		assertEquals(52, coloured(hist, R.id.otherYearWeeks));
	}

	@Test
	public void seasonsFollowTheYearsOfTheDataAndHoldTheirWeeks() throws Exception {
		// Records go to three, one and zero years back. Last year's two March records, with i 0
		// and 800, fall in the other season. January this year is the only week of this season.
		writeRadarFile(record(day(3, Calendar.MARCH, 1), 1, 400), record(day(1, Calendar.MARCH, 1), 2, 0),
				record(day(1, Calendar.MARCH, 8), 3, 800), record(day(0, Calendar.JANUARY, 5), 1, 400));
		networkOff();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		View hist = page(start(RadarActivity.class), R.id.hist_dateText);
		assertEquals((year - 1) + "-" + year, text(hist, R.id.thisYearsLabel));
		assertEquals((year - 2) + "-" + (year - 1), text(hist, R.id.otherYearsLabel));
		assertEquals(1, coloured(hist, R.id.thisYearWeeks));
		assertEquals(2, coloured(hist, R.id.otherYearWeeks));
		LinearLayout other = hist.findViewById(R.id.otherYearWeeks);
		// The first two cells of the other season are expected at hue 90 and hue 0, in the order
		// of last year's i values 0 and 800.
		assertEquals(Color.HSVToColor(new float[] { 90, 0.8f, 0.8f }), ((ColorDrawable) other.getChildAt(0).getBackground()).getColor());
		assertEquals(Color.HSVToColor(new float[] { 0, 0.8f, 0.8f }), ((ColorDrawable) other.getChildAt(1).getBackground()).getColor());

		hist.findViewById(R.id.hist_prv).performClick();
		// Stepping back skips the years without data: the next season is labelled from four to two
		// years back and holds only the single record from three years ago.
		assertEquals((year - 4) + "-" + (year - 2), text(hist, R.id.hist_dateText));
		assertEquals(1, coloured(hist, R.id.otherYearWeeks));
	}

	@Test
	public void withoutDataTheArrowsAndRegionsShowNothing() throws Exception {
		networkOff();
		// No network and no cache file: the arrows and a region tap must not throw, and the date
		// stays empty.
		View map = page(start(RadarActivity.class), R.id.map_dateText);
		map.findViewById(R.id.map_prv).performClick();
		map.findViewById(R.id.map_next).performClick();
		map.findViewById(R.id.img_region_2).performClick();
		assertEquals("", text(map, R.id.map_dateText));
	}

	@Test
	public void updatesStartedTogetherAllReachTheScreen() throws Exception {
		List<Date> dates = TrendsStub.serveUpToToday();
		UserSession session = UserSession.getInstance(app);
		final List<Integer> sizes = new ArrayList<Integer>();
		// The listener records the size of every delivery. Two overlapping requests must each
		// reach it once, with the full list.
		session.setOnDatedValuesUpdatedListener(data -> sizes.add(data.size()));
		session.getDatedRegionValues(app);
		session.getDatedRegionValues(app);
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 seconds for both deliveries. On timeout the assert shows how many
		// arrived.
		while (sizes.size() < 2 && System.currentTimeMillis() < end) {
			TestSupport.idle();
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList(dates.size(), dates.size()), sizes);
	}

	@Test
	public void recordThatFailsToParseInTheCacheIsSkipped() throws Exception {
		// The unparsable middle record must be dropped without losing its neighbours. The older
		// date comes first even though it was written last, so the result is not in file order.
		writeRadarFile(record(day(0, Calendar.JANUARY, 5), 1, 400), "not json", record(day(1, Calendar.MARCH, 1), 2, 0));
		networkOff();
		ArrayList<DatedValues> cached = UserSession.getInstance(app).getDatedRegionValues(app);
		assertEquals(2, cached.size());
		assertEquals(day(1, Calendar.MARCH, 1), cached.get(0).date);
	}

	/** A trends request sent to a given address, recording what it reports. */
	static class RecordingRequest extends GetTrendsDataRequest {
		final List<String> reports = new ArrayList<String>();

		RecordingRequest(String url) {
			initUrl(url);
		}

		RecordingRequest(HashMap<String, Object> params) {
			initService("", "", params);
		}

		@Override
		protected void onRunRequestFinished(int errorCode, String errorDescription) throws org.json.JSONException {
			reports.add(errorCode + ":" + (errorDescription != null));
			super.onRunRequestFinished(errorCode, errorDescription);
		}
	}

	@Test
	public void answersAreReportedOnceAndOnlyDataIsParsed() throws Exception {
		// Binding port 0 on loopback lets the system pick a free port, read back below into base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Three canned answers: a service error object with code 429, an HTML page that is not
		// JSON, and two dates of which the first has no region values.
		answer(server, "/error", "{\"error\":{\"error_msg\":\"quota\",\"error_code\":429}}");
		answer(server, "/broken", "<html>busy</html>");
		answer(server, "/partly", "{\"2025-01-05\":{},\"2025-01-12\":{\"5\":{\"a\":2,\"i\":300}}}");
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// No session yet: the first request starts it.
		final List<ArrayList<DatedValues>> delivered = new ArrayList<ArrayList<DatedValues>>();
		GetTrendsDataRequest.OnGetTrendsDataFinishedListener listener = new GetTrendsDataRequest.OnGetTrendsDataFinishedListener() {
			public void onComplete(ArrayList<DatedValues> resultVal) {
				delivered.add(resultVal);
			}
		};
		try {
			RecordingRequest error = new RecordingRequest(base + "/error");
			error.setOnTrendsDataFinshedListener(listener);
			error.run();
			// A service error must be reported exactly once, with its own code and a description.
			assertEquals("[429:true]", error.reports.toString());

			RecordingRequest broken = new RecordingRequest(base + "/broken");
			broken.setOnTrendsDataFinshedListener(listener);
			broken.run();
			// A body that is not JSON is reported with -1 and a description. Neither failure may
			// reach the data listener.
			assertEquals("[-1:true]", broken.reports.toString());
			TestSupport.idle();
			assertTrue(delivered.isEmpty());

			RecordingRequest partly = new RecordingRequest(base + "/partly");
			partly.setOnTrendsDataFinshedListener(listener);
			partly.run();
			// A readable answer reports -1 with no description. Both dates arrive, and the empty
			// one has zero values.
			assertEquals("[-1:false]", partly.reports.toString());
			TestSupport.idle();
			assertEquals(2, delivered.get(0).size());
			assertEquals(0, delivered.get(0).get(0).values.size());

			// Throws after the normal handling. run() must still return, and the single report
			// shows the exception does not cause a second one.
			RecordingRequest failing = new RecordingRequest(base + "/partly") {
				@Override
				protected void onRunRequestFinished(int errorCode, String errorDescription) throws org.json.JSONException {
					super.onRunRequestFinished(errorCode, errorDescription);
					throw new org.json.JSONException("unread answer");
				}
			};
			failing.run();
			assertEquals("[-1:false]", failing.reports.toString());

			TrendsStub.serveUpToToday();
			HashMap<String, Object> params = new HashMap<String, Object>();
			// A region value with a space and an ampersand must still reach the stub as one query
			// that succeeds.
			params.put("region", "Bern & Jura");
			RecordingRequest query = new RecordingRequest(params);
			query.run();
			assertEquals("[-1:false]", query.reports.toString());
		} finally {
			// Stops the server in finally with no grace period, so a failed assert does not leave
			// the port bound.
			server.stop(0);
		}
	}

	private static void answer(HttpServer server, String path, final String body) {
		// Every request on this path gets status 200, a fixed length and the same UTF-8 body,
		// whatever was asked.
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
	}
}
