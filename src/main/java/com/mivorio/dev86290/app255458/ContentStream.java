/*
 * An input filter that drops leading whitespace and byte-order-mark bytes before the first real
 * byte of a feed, then passes every later byte through unchanged.
 */
package com.mivorio.dev86290.app255458;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A feed body without the blanks and byte-order mark that some hosts send before the XML, which the parser rejects. */
final class ContentStream extends FilterInputStream {
	private boolean started;

	ContentStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int c = in.read();
		// Any mix of these bytes is skipped while started is false, so 0xEF 0xBB 0xBF followed by
		// a newline yields the first byte after them.
		while (!started && (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == 0xEF || c == 0xBB || c == 0xBF)) {
			c = in.read();
		}
		started = true;
		return c;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (started || length == 0) {
			return in.read(buffer, offset, length);
		}
		// The first bulk read goes through read() to skip the prefix and then fills the rest of
		// the buffer directly. An end of stream after that still reports the one byte already
		// placed.
		int c = read();
		if (c < 0) {
			return -1;
		}
		buffer[offset] = (byte) c;
		int more = length > 1 ? in.read(buffer, offset + 1, length - 1) : 0;
		return more < 0 ? 1 : more + 1;
	}
}
