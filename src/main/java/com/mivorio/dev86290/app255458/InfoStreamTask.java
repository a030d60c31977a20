/*
 * Reads the artist, album, year and duration tags of a URL on a background thread and hands them
 * to the listener on the main thread. readMetadata is static and can run without a task, but it
 * blocks. Cancelling clears the listener, so a cancelled task never reports.
 */
package com.mivorio.dev86290.app255458;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/** Reads the tags of a remote audio file off the main thread, for the track-info dialog and the playlist's expansion. */
final class InfoStreamTask extends AsyncTask<String, Void, AudioMetadata> implements BackgroundTask {
	private AudioMetadataListener listener;

	InfoStreamTask(AudioMetadataListener listener) {
		this.listener = listener;
	}

	/** An address that can't be read gives AudioMetadata.empty(). */
	static AudioMetadata readMetadata(String url) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Reading a remote source blocks until enough of it has been fetched, which is why
			// this runs inside doInBackground.
			retriever.setDataSource(url, new HashMap<String, String>());
			return new MetadataBuilder()
					.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.build();
		} catch (RuntimeException e) {
			return AudioMetadata.empty();
		} finally {
			try {
				// The retriever is released on both paths.
				retriever.release();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected AudioMetadata doInBackground(String... urls) {
		return readMetadata(urls[0]);
	}

	@Override
	protected void onCancelled() {
		// A result that arrives after cancel finds no listener and is dropped.
		listener = null;
	}

	@Override
	protected void onPostExecute(AudioMetadata result) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(result);
		}
	}
}
