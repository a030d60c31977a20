/*
 * Formats durations as clock text, a position as a whole percentage, and byte counts through
 * Android's file-size formatter into patterns the caller supplies. The millisecond and alias
 * methods all lead to formatSeconds.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/** Times as m:ss (h:mm:ss from an hour on), positions as percentages, and byte counts as the podcast screens show them. */
final class TimeFormatter {
	static String formatSeconds(int seconds) {
		int hours = seconds / 3600;
		// E.g. 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 1:02:05, while 125
		// gives 2:05.
		int minutes = seconds / 60 % 60;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
				: String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}

	static String formatDuration(int seconds) {
		return formatSeconds(seconds);
	}

	static String formatMillis(int millis) {
		// Negative input is clamped to 0:00. 61500 ms is cut to 61 s and shown as 1:01.
		return formatSeconds(Math.max(millis, 0) / 1000);
	}

	static String formatTime(int millis) {
		return formatMillis(millis);
	}

	/** How far position is into duration, both in seconds, e.g. "42%". */
	static String formatPercent(int position, int duration) {
		// Multiplying as a long keeps position * 100 from overflowing, e.g. 30 of 120 gives 25%. A
		// zero or negative duration gives 0%.
		return (duration > 0 ? (int) (position * 100L / duration) : 0) + "%";
	}

	/** format takes the two sizes, e.g. "%1$s of %2$s". */
	static String formatProgress(Context context, long done, long total, String format) {
		return String.format(format, Formatter.formatFileSize(context, done), Formatter.formatFileSize(context, total));
	}

	static String formatSize(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes));
	}

	/** Kilobytes, so that the byte counts of any file fit a ProgressBar's int and keep their ratio. */
	static int toProgressValue(long bytes) {
		// E.g. 5,000,000 bytes gives 4882; the partial kilobyte is dropped.
		return (int) (bytes / 1024);
	}
}
