package com.fendaro.radar;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import trends.TrendsServer;

/**
 * The trends stand-in on the port the app is pointed at (fendaro.trends.url, set by the build),
 * serving a CSV that the tests write: weekly records from July two years back up to today.
 */
final class TrendsStub {
	static final File CSV = new File("target/trends-test.csv");

	private TrendsStub() {
	}

	/** Writes the records and makes sure the server runs; returns their dates, oldest first. */
	static List<Date> serveUpToToday() throws IOException {
		Calendar day = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(day.get(Calendar.YEAR) - 2, Calendar.JULY, 1);
		List<String> dates = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		while (!day.before(start)) {
			dates.add(0, format.format(day.getTime()));
			day.add(Calendar.DATE, -7);
		}
		StringBuilder csv = new StringBuilder("date,region,a,i\n");
		for (int week = 0; week < dates.size(); week++) {
			for (int region = 1; region <= 6; region++) {
				csv.append(dates.get(week)).append(',').append(region).append(',').append((week + region) % 4).append(',')
						.append(100 + 10 * ((week * region) % 60)).append('\n');
			}
		}
		Files.write(CSV.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
		try {
			TrendsServer.start(Integer.parseInt(System.getProperty("trends.port")), CSV.getPath());
		} catch (BindException alreadyRunning) {
			// started by an earlier test
		}
		List<Date> parsed = new ArrayList<Date>();
		for (String date : dates) {
			parsed.add(format.parse(date, new ParsePosition(0)));
		}
		return parsed;
	}
}
