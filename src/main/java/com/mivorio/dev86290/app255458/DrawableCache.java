/*
 * Contract for caching drawables keyed by their icon index.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	public boolean contains(int iconIndex);
	public void put(int iconIndex, Drawable d);
	public Drawable get(int iconIndex);
}
