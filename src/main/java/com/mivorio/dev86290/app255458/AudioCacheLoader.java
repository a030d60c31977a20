/*
 * Service that loads a saved audio cache by file name on a background thread and broadcasts the
 * result. The file name is always echoed so receivers can tell which load finished.
 */
package com.mivorio.dev86290.app255458;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the named cache file from the app's private files and broadcasts LOADED with the map (empty when there is no file) or ERROR.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
		Intent broadcast = new Intent("com.mivorio.dev86290.app255458.AudioCacheLoader.broadcast.LOADED");
		try {
			// openFileInput reads from the app's private files directory and throws
			// FileNotFoundException when the file does not exist.
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			try {
				broadcast.putExtra("com.mivorio.dev86290.app255458.extra.AUDIO_CACHE", new AudioCacheMap(in));
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// A missing file is not an error: the receiver gets an empty map under the LOADED
			// action.
			broadcast.putExtra("com.mivorio.dev86290.app255458.extra.AUDIO_CACHE", new AudioCacheMap());
		} catch (IOException e) {
			// Any other read failure switches the action to ERROR, and no cache extra is attached
			// because the map was never built.
			broadcast.setAction("com.mivorio.dev86290.app255458.AudioCacheLoader.broadcast.ERROR");
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app255458.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
