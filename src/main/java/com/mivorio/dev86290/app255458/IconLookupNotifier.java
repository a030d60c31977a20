/*
 * Runs on the handler's thread after a cache hit, re-reading the drawable from the cache at that
 * moment and passing it on only if it is still cached and a target is set.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.drawable.Drawable;

final class IconLookupNotifier implements Runnable {
	final IconLoaderRunnable loaderRunnable;
	final LoadRequest request;
	IconLookupNotifier(IconLoaderRunnable loaderRunnable, LoadRequest request) {
		this.loaderRunnable = loaderRunnable;
		this.request = request;
	}
	@Override
	public final void run() {
		if (request.target != null) {
			final Drawable result = loaderRunnable.loader.cache.get(request.iconIndex);
			if (result != null) request.target.onDrawableLoaded(result);
		}
	}
}
