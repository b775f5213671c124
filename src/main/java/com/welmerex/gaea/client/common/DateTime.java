package com.welmerex.gaea.client.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time as the server and the startup image store write it: "yyyy-MM-dd HH:mm:ss",
 * "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (also with '/'), in local time. getTimeValue gives it in
 * seconds since 1970.
 */
public class DateTime {

	/**
	 * The date-only pattern has to stay last: read adds the rest of the day only for the last
	 * index.
	 */
	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private final long seconds;

	/** Now. */
	public DateTime() {
		this(System.currentTimeMillis() / 1000);
	}

	private DateTime(long seconds) {
		this.seconds = seconds;
	}

	public int getTimeValue() {
		// Seconds past Integer.MAX_VALUE are capped there instead of wrapping negative.
		return (int) Math.min(seconds, Integer.MAX_VALUE);
	}

	/** A start time; text that is missing or unreadable is the earliest time. */
	public static DateTime parse(String text) {
		return read(text, false, 0);
	}

	/** An end time: a date alone runs to the end of that day; text that is missing or unreadable never ends. */
	public static DateTime parseEnd(String text) {
		return read(text, true, Integer.MAX_VALUE);
	}

	private static DateTime read(String text, boolean end, long none) {
		if (text == null)
			return new DateTime(none);
		String t = text.trim().replace('/', '-');
		for (int i = 0; i < FORMATS.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(FORMATS[i]);
			// Strict, so a field out of range, such as month 13, fails instead of rolling over.
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = format.parse(t, pos);
			// the whole text has to be read
			if (d == null || pos.getIndex() != t.length())
				continue;
			long s = d.getTime() / 1000;
			// the last second of a day given without a time
			if (end && i == FORMATS.length - 1)
				s += 24 * 3600 - 1;
			return new DateTime(s);
		}
		return new DateTime(none);
	}
}
