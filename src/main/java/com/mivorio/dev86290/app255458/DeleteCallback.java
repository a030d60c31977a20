/*
 * Handles the result of deleting a cached file. On success it clears the entry's downloaded flag
 * and resets its state before broadcasting.
 */
package com.mivorio.dev86290.app255458;

/**
 * Marks a deleted cache file as no longer downloaded and broadcasts DELETED, or ERROR when the file stayed.
 */
final class DeleteCallback {
	private final AudioCacheService service;
	private final String fromUri;
	private final String filePath;

	DeleteCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			// The cache is updated before DELETED goes out, so the entry already reads as not
			// downloaded by then.
			service.putBoolean(fromUri, false);
			service.putItem(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, filePath);
		} else {
			service.broadcastFileError(fromUri);
		}
	}
}
