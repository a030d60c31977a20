package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;

/**
 * Callers treat a null from get as a miss even after contains returns true.
 */
public interface BitmapCache {
    public Bitmap get(String key);

    public void put(String key, Bitmap bitmap);

    public boolean contains(String key);
}
