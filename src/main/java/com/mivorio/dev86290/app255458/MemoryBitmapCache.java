/*
 * Keeps bitmaps in a map of soft references so memory pressure can reclaim them; entries outlive
 * their bitmaps, and get then yields null.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryBitmapCache
implements BitmapCache {
    private final HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<>();

    @Override
    public final Bitmap get(String key) {
        // The key must be present, since the entry is dereferenced directly; callers test contains
        // first.
        return this.bitmaps.get(key).get();
    }

    @Override
    public final void put(String key, Bitmap bitmap) {
        this.bitmaps.put(key, new SoftReference<Bitmap>(bitmap));
    }

    @Override
    public final boolean contains(String key) {
        return this.bitmaps.containsKey(key);
    }
}
