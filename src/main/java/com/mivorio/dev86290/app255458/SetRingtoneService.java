/*
 * Runs on the IntentService worker thread, one intent at a time. It picks the public folder for
 * the requested sound type and copies the item there from the assets or from its URL. It then
 * registers the file in the media store with that type's flags and makes it the default sound. Any
 * IO or runtime failure is printed, and the result becomes the ERROR broadcast, so each intent
 * yields exactly one broadcast.
 */
package com.mivorio.dev86290.app255458;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an episode to the shared ringtone, notification or alarm folder, adds it to the media store and makes it
 * the default sound of that kind; broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Every extra name and broadcast action starts with this prefix.
	 */
	private static final String PREFIX = "com.mivorio.dev86290.app255458.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// The type defaults to the phone ringtone. Any type other than alarm or notification uses
		// the ringtones folder.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String action = "ERROR";
		try {
			File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
			// The return value is ignored. If the folder can't be created, opening the output file
			// fails and ERROR is sent.
			dir.mkdirs();
			// The file is named after the last path segment of the file name, e.g. sounds/a.mp3
			// becomes a.mp3, and an existing file of that name is overwritten.
			File file = new File(dir, Uri.parse(item.getFileName()).getLastPathSegment());
			// Asset items are looked up under the given folder; all other items are streamed from
			// their URL.
			InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getFileName()) : new URL(item.getUrl()).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream, which ends the copy.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The streams are closed even when the copy throws.
				in.close();
				out.close();
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// The three flags follow the type, so at most one of them is true.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			// This is reached only after the copy, the insert and setting the default have all
			// finished without an exception.
			action = "RINGTONE_SET";
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Sent whether or not the work succeeded, with CATEGORY_DEFAULT added.
		sendBroadcast(new Intent(PREFIX + action).addCategory(Intent.CATEGORY_DEFAULT));
	}
}
