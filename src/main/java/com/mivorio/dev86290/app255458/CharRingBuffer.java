/*
 * A fixed-size circular buffer of chars that keeps only the most recent ones and can test for a
 * suffix.
 */
package com.mivorio.dev86290.app255458;

/** The last characters appended, up to its capacity. */
final class CharRingBuffer {
	private final char[] chars;
	private int start;
	private int length;

	CharRingBuffer(int capacity) {
		chars = new char[capacity];
	}

	void append(char c) {
		// Once the buffer is full, the new char overwrites the oldest slot and start moves on. For
		// example, with capacity 3, appending a, b, c, d leaves d in slot 0 and start at 1, which
		// reads as "bcd".
		chars[(start + length) % chars.length] = c;
		if (length < chars.length) {
			length++;
		} else {
			start = (start + 1) % chars.length;
		}
	}

	boolean endsWith(String suffix) {
		// A negative from means the suffix is longer than the stored text, so the answer is false;
		// an empty suffix answers true.
		int from = length - suffix.length();
		for (int i = 0; i < suffix.length(); i++) {
			if (from < 0 || chars[(start + from + i) % chars.length] != suffix.charAt(i)) {
				return false;
			}
		}
		return from >= 0;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			text.append(chars[(start + i) % chars.length]);
		}
		return text.toString();
	}
}
