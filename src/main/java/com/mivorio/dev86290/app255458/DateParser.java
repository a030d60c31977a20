/*
 * Parses feed dates from several text forms into Date values, all read as UTC. It also formats the
 * current time as a sortable stamp and past times as relative phrases.
 */
package com.mivorio.dev86290.app255458;

import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates of feeds: the store's own sortable stamp, the RSS, Atom and ISO forms, and relative times. */
final class DateParser {
	private static final String STAMP = "yyyy-MM-dd HH:mm:ss.SSS";
	/** Tried in order; a text must be read to its end. Zones are numeric or named, the weekday is dropped first. */
	private static final String[] FORMATS = { "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm Z",
			"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", STAMP, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy" };

	private static SimpleDateFormat format(String pattern) {
		// Locale.US keeps month names English whatever the device locale; a new formatter is made
		// per call, as SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/** Now in UTC, fixed width, so that stamps compare as text in the order of time. */
	static String getCurrentDate() {
		return format(STAMP).format(new Date());
	}

	/** The date of an RSS (RFC 822), Atom / ISO 8601 or stamp text; null when it is none of them. */
	static Date parse(String text) {
		if (text == null) {
			return null;
		}
		// Normalises the text before matching: drops a leading weekday and comma, strips
		// fractional seconds after a T time, turns a trailing Z into +0000 and removes the colon
		// of a ±hh:mm offset. For example, …T10:20:30.5+02:00 becomes …T10:20:30+0200, which the
		// third pattern reads.
		String s = text.trim().replaceFirst("^[A-Za-z]+,\\s*", "")
				.replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1")
				.replaceFirst("(T[\\d:]+)Z$", "$1+0000")
				.replaceFirst("(T[\\d:]+[+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : FORMATS) {
			ParsePosition position = new ParsePosition(0);
			Date date = format(pattern).parse(s, position);
			// A pattern counts only when it consumed the whole text, so a partial read by a
			// shorter pattern never wins.
			if (date != null && position.getIndex() == s.length()) {
				return date;
			}
		}
		return null;
	}

	/** How long before now the date was, e.g. "5 min. ago". */
	static String relativeTime(Date then, Date now) {
		// Rounds to at least whole minutes and uses abbreviated units.
		return DateUtils.getRelativeTimeSpanString(then.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	}
}
