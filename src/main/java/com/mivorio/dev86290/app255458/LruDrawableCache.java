/*
 * Adapts a Picasso LruCache of bitmaps to the DrawableCache contract, keying each entry by the
 * decimal string of the icon index. put stores a bitmap, drawing a non-bitmap drawable into a new
 * one first. get wraps a cached bitmap in a new BitmapDrawable built with the context's resources,
 * and contains reports whether a bitmap is currently cached.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
	private final LruCache lruCache;
	private WeakReference<Context> contextRef = null;
	public LruDrawableCache(Context context) {
		this.lruCache = new LruCache(context);
		this.contextRef = new WeakReference<Context>(context);
	}
	@Override
	public final Drawable get(int iconIndex) {
		String key = Integer.toString(iconIndex);
		Bitmap result = this.lruCache.get(key);
		Resources res = null;
		Context context = null;
		if (this.contextRef != null) {
			context = this.contextRef.get();
			if (context != null) res = context.getResources();
		}
		Drawable rtnDrawable = null;
		// Returns null when the bitmap has been evicted or the context is gone; each call creates
		// a new drawable that shares the cached bitmap.
		if ((result != null) && (res != null)) rtnDrawable = new BitmapDrawable(res, result);
		return rtnDrawable;
	}
	@Override
	public final void put(int iconIndex, Drawable d) {
		Bitmap bitmapResult = null;
		if (d instanceof BitmapDrawable) {
			bitmapResult = ((BitmapDrawable) d).getBitmap();
		} else {
			int width = d.getIntrinsicWidth();
			// A drawable without an intrinsic size, such as a color, reports -1; clamping to 1
			// gives createBitmap a valid size.
			if (width <= 0) width = 1;
			int height = d.getIntrinsicHeight();
			if (height <= 0) height = 1;
			bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmapResult);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
		}
		if (bitmapResult != null) {
			String key = Integer.toString(iconIndex);
			this.lruCache.set(key, bitmapResult);
		}
	}
	@Override
	public final boolean contains(int iconIndex) {
		String key = Integer.toString(iconIndex);
		Bitmap result = this.lruCache.get(key);
		return (result != null);
	}
}
