/*
 * Gives Volley's ImageLoader one process-wide LRU bitmap cache. It is created on the first
 * getInstance call and measured in bytes.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** The one memory cache of Volley's images, an eighth of the heap at most. */
final class ImageCache implements ImageLoader.ImageCache {
	private static ImageCache instance;
	/**
	 * With a 64 MB heap limit, the budget is 8 MB.
	 */
	private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// A 100x100 ARGB_8888 bitmap has 400 row bytes and counts 40000 against the budget.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	static synchronized ImageLoader.ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return bitmaps.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}
}
