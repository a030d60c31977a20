/*
 * A thin delegate that forwards parsing and relative-time formatting to DateParser unchanged.
 */
package com.mivorio.dev86290.app255458;

import java.util.Date;

/** The article pager's name for DateParser. */
final class DateUtil {
	static Date parse(String text) {
		return DateParser.parse(text);
	}

	static String formatDifference(Date then, Date now) {
		return DateParser.relativeTime(then, now);
	}
}
