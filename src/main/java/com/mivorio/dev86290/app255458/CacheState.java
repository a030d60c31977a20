/*
 * Lists the cache and playback states of an audio entry, each tied to a string resource for its
 * shown label.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;

/**
 * State of one audio cache entry; it travels by name in the STATUS extra and each has a shown label.
 */
enum CacheState {
	/**
	 * NONE carries 0 instead of a resource id, so getLabel returns an empty string for it.
	 */
	NONE(0),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	PLAYING(R.string.cache_state_playing),
	PAUSED(R.string.cache_state_paused),
	STOPPED(R.string.cache_state_stopped),
	STREAMING(R.string.cache_state_streaming),
	READY(R.string.cache_state_ready),
	ERROR(R.string.cache_state_error),
	CANCELLED(R.string.cache_state_cancelled);

	/**
	 * A string resource id, or 0 for no label.
	 */
	private final int label;

	CacheState(int label) {
		this.label = label;
	}

	String getLabel(Context context) {
		return label != 0 ? context.getString(label) : "";
	}
}
