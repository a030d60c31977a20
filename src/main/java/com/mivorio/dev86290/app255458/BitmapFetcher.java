/*
 * Downloads an image over HTTP, with 10-second connect and read timeouts, and decodes it into a
 * Bitmap.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches and decodes an image for the photo loader. */
final class BitmapFetcher {
	/** The image at url, or null when it cannot be fetched or decoded. */
	static Bitmap fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null when the bytes are not an image, so null covers a
				// decoding failure as well as a network failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed and the connection released even when decoding fails.
				in.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			// A malformed URL, a timeout or an error status raised by getInputStream all end here
			// as null.
			return null;
		}
	}
}
