/*
 * Writes a playlist as one JSON object to an app-private file and reads it back, adding a
 * timestamp field on write and reading it back on load. Load sets the state to RUNNING, then to
 * DONE or ERROR. A cancel from another thread during load keeps CANCELLED, because DONE is set
 * only when the state is not cancelled. Write needs the constructor that takes a Playlist.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A playlist's file: its JSON text, with the time it was written. */
final class PlaylistCache {
	volatile LoadState state = LoadState.PENDING;
	/** Milliseconds since 1970 when the file was written. */
	long timestamp;
	/** What load read, for new Playlist(cache, context). */
	JSONObject data;
	private Playlist playlist;

	PlaylistCache() {
	}

	PlaylistCache(Playlist playlist) {
		this.playlist = playlist;
	}

	boolean isCancelled() {
		return state == LoadState.CANCELLED;
	}

	/** A missing file throws FileNotFoundException; text that is no playlist leaves the state ERROR. */
	void load(Context context, String fileName) throws IOException {
		state = LoadState.RUNNING;
		DataInputStream in = new DataInputStream(context.openFileInput(fileName));
		try {
			// The buffer is sized from the file's length on disk, so readFully fills it with the
			// whole file.
			byte[] bytes = new byte[(int) context.getFileStreamPath(fileName).length()];
			in.readFully(bytes);
			data = new JSONObject(new String(bytes, "UTF-8"));
			// A missing timestamp field throws JSONException, which also ends in ERROR, with data
			// already assigned.
			timestamp = data.getLong("timestamp");
			if (!isCancelled()) {
				state = LoadState.DONE;
			}
		} catch (JSONException e) {
			state = LoadState.ERROR;
		} finally {
			// Closed on every path; an IOException from readFully propagates and leaves the state
			// RUNNING.
			in.close();
		}
	}

	void write(DataOutputStream out) throws IOException {
		// The field is updated before writing, even if the write then fails.
		timestamp = System.currentTimeMillis();
		try {
			out.write(playlist.toJson().put("timestamp", timestamp).toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			// JSON failures are rethrown as IOException, so callers handle a single exception
			// type.
			throw new IOException(e.getMessage());
		}
	}
}
