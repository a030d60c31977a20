/*
 * Contract for a named key-value cache that holds per-key CacheState items, string, int and
 * boolean values and paths, with a listener registered through setListener.
 */
package com.mivorio.dev86290.app255458;

public interface CacheManager {
	public String getName();
	public void setListener(CacheListener listener);
	public boolean hasItem(String cacheKey);
	public boolean isCached(String cacheKey);
	public CacheState getItemValue(String cacheKey);
	public CacheItem getItem(String cacheKey);
	public String getString(String cacheKey);
	public int getInt(String cacheKey);
	public String getStringValue(String cacheKey);
	public String getPath(String cacheKey);
	public void putInt(String cacheKey, int cacheValue);
	public void putItemWithFlag(String cacheKey, int flag, CacheState state);
	public void putItem(String cacheKey, CacheState state);
	public void putString(String cacheKey, String cacheValue);
	public void putBoolean(String cacheKey, boolean cacheValue);
}
