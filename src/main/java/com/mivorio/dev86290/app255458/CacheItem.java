/*
 * A mutable record for one cached audio entry; empty() gives the defaults: NONE, no position,
 * empty path, not downloaded.
 */
package com.mivorio.dev86290.app255458;

/**
 * One entry of AudioCacheMap: state, resume position in ms (-1 when none), local file path and downloaded flag.
 */
final class CacheItem {
	CacheState state = CacheState.NONE;
	int position = -1;
	String path = "";
	boolean downloaded;

	static CacheItem empty() {
		return new CacheItem();
	}

	CacheState getState() {
		return state;
	}

	boolean isDownloaded() {
		return downloaded;
	}
}
