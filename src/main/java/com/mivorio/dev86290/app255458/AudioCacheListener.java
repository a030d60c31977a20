/*
 * Relays each cache item state change first to the AudioCacheService's broadcastStatusChange and
 * then to the service's own listener, when one is set.
 */
package com.mivorio.dev86290.app255458;

final class AudioCacheListener implements CacheListener {
	final AudioCacheService cacheService;
	AudioCacheListener(AudioCacheService service) {
		this.cacheService = service;
	}
	@Override
	public final void onItemChanged(String cacheKey, CacheState newState) {
		this.cacheService.broadcastStatusChange(cacheKey, newState);
		if (this.cacheService.listener != null) this.cacheService.listener.onItemChanged(cacheKey, newState);
	}
}
