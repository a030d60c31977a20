/*
 * Holds the state for loading icon drawables off the main thread: a queue of LoadRequests, a
 * DrawableCache, a Handler for posting results, and weak references to the context and the typed
 * icon array. IconLoaderRunnable, run on the loader's thread, drains the queue and calls
 * reloadIcons when the array has been collected.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DrawableLoader {
	final DrawableCache cache;
	/**
	 * Created on the constructing thread, so results are posted back to that thread's looper.
	 */
	final Handler handler = new Handler();
	final ArrayList<LoadRequest> queue;
	final IconLoaderRunnable loaderRunnable = new IconLoaderRunnable(this);
	WeakReference<Context> contextRef = null;
	WeakReference<TypedArray> iconArrayRef = null;
	private int iconArrayResId = 0;
	Thread thread = new Thread(loaderRunnable);
	DrawableLoader(DrawableCache cache, Context context) {
		this.cache = cache;
		this.queue = new ArrayList<LoadRequest>();
		this.iconArrayResId = R.array.activity_000_icons;
		this.contextRef = new WeakReference<Context>(context);
		Resources res = context.getResources();
		if (res != null)
			this.iconArrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(R.array.activity_000_icons));
	}
	public final void recycleIcons() {
		if (this.iconArrayRef != null) {
			TypedArray tArray = this.iconArrayRef.get();
			if (tArray != null) {
				tArray.recycle();
			}
		}
	}
	public final void reloadIcons(Resources res) {
		recycleIcons();
		if (res != null) {
			this.iconArrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(iconArrayResId));
		}
	}
}
