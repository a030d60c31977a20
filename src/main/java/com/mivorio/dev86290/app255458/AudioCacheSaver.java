/*
 * Service that writes a parcelled AudioCacheMap to the app's private files under the given name,
 * in the form AudioCacheLoader reads back. It broadcasts SAVED or ERROR with the file name
 * attached.
 */
package com.mivorio.dev86290.app255458;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the named file in the app's private files and broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev86290.app255458.extra.AUDIO_CACHE");
		Intent broadcast = new Intent("com.mivorio.dev86290.app255458.AudioCacheSaver.broadcast.SAVED");
		try {
			// MODE_PRIVATE replaces any existing file of that name, so each save writes the whole
			// map.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
			try {
				// The intent must carry the AUDIO_CACHE extra; a null map throws
				// NullPointerException, which the IOException handler does not catch.
				map.write(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failure while opening or writing switches the action to ERROR, and the file may be
			// left partly written.
			broadcast.setAction("com.mivorio.dev86290.app255458.AudioCacheSaver.broadcast.ERROR");
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app255458.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
