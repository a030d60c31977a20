package com.mivorio.dev86290.app255458;

/**
 * AudioCacheListener implements this and forwards each change to its service.
 */
public interface CacheListener {
	// This method is called when the state of a cached item changes.
	public void onItemChanged(String cacheKey, CacheState newState);
}
