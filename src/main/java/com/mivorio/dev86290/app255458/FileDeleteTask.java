/*
 * Deletes one file on AsyncTask's background thread and passes File.delete's result to the
 * callback on the main thread.
 */
package com.mivorio.dev86290.app255458;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the UI thread and reports the outcome to its DeleteCallback.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used. False covers a missing file as well as a failed delete.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
