/*
 * Static HTTP helpers for downloads. openConnection sends the request and fails on any status
 * outside 2xx. hasContentType compares the response's media type with a list. saveToFile streams
 * the body to disk while reporting progress, then closes the connection, so it must be the last
 * call on it.
 */
package com.mivorio.dev86290.app255458;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers of the downloader: open a checked connection, test its content type, save its body to a file.
 */
final class HttpDownloader {
	private HttpDownloader() {
	}

	/** Connects (through proxy unless null) and throws unless the answer is 2xx. */
	static HttpURLConnection openConnection(String url, String acceptHeader, Proxy proxy, int connectTimeout, int readTimeout) throws IOException {
		URL target = new URL(url);
		HttpURLConnection connection = (HttpURLConnection)(proxy != null ? target.openConnection(proxy) : target.openConnection());
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
		// getResponseCode sends the request, so the timeouts and the Accept header have to be set
		// before it.
		int code = connection.getResponseCode();
		// Integer division groups statuses: 200 and 204 give 2 and pass, while 304 or 404
		// disconnect and throw with code and message.
		if (code / 100 != 2) {
			String message = code + " " + connection.getResponseMessage();
			connection.disconnect();
			throw new IOException(message);
		}
		return connection;
	}

	/** True when the media type of the answer, parameters aside, is one of types. */
	static boolean hasContentType(URLConnection connection, Collection<String> types) {
		String type = connection.getContentType();
		if (type == null) return false;
		// text/xml; charset=utf-8 becomes text/xml before the case-insensitive compare. A missing
		// type gives false above.
		type = type.split(";")[0].trim();
		for (String t : types) {
			if (type.equalsIgnoreCase(t)) return true;
		}
		return false;
	}

	/**
	 * Writes the body to a partial file of its own beside target and moves it there when complete; the
	 * listener gets the length, then the bytes so far about every 1% (64 KB when the length is unknown), and
	 * stops the transfer by returning true, which leaves no file.
	 */
	static void saveToFile(HttpURLConnection connection, File target, ProgressListener listener) throws IOException {
		long total = connection.getContentLength();
		if (total > 0) listener.addBytes(total);
		// A body of 250000 bytes gives a step of 2500, so about 100 updates. Under 100 bytes the
		// step is 1. An unknown length of -1 reports every 64 KB.
		long step = total > 0 ? Math.max(total / 100, 1) : 65536;
		boolean stopped = false;
		boolean complete = false;
		InputStream in = connection.getInputStream();
		// The part file sits in the target's folder, so the final rename stays within one
		// directory. createTempFile needs a name of at least three characters.
		File part = File.createTempFile(target.getName(), ".part", target.getParentFile());
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			long count = 0, reported = 0;
			// stopped is checked before each read, so a true from update ends the loop without
			// reading further.
			for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
				count += n;
				if (count - reported >= step) {
					reported = count;
					stopped = listener.update(count);
				}
			}
			// Sends the final count when the last bytes fell short of a step, so unless stopped
			// the listener always sees the full size.
			if (!stopped && count != reported) stopped = listener.update(count);
			complete = !stopped;
		} finally {
			out.close();
			in.close();
			connection.disconnect();
			// A stop or an exception deletes the part file; the target is only ever written by the
			// rename below.
			if (!complete) part.delete();
		}
		// A failed rename is reported as an IOException naming the target.
		if (complete && !part.renameTo(target)) throw new IOException("Unable to write " + target);
	}
}
