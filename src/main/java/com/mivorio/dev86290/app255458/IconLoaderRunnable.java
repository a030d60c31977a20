/*
 * Drains a DrawableLoader's request queue, taking one request at a time from the front. A request
 * whose icon is already cached posts an IconLookupNotifier to the loader's handler. Otherwise the
 * drawable is read from the typed icon array, stored in the cache and delivered through a posted
 * IconReadyNotifier. Requests that fail the checks or whose resource is missing are dropped
 * without a callback.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderRunnable implements Runnable {
	final DrawableLoader loader;
	IconLoaderRunnable(DrawableLoader loader) { this.loader = loader; }
	@Override
	public final void run() {
		synchronized(this) {
			while (this.loader.queue.size() > 0) {
				LoadRequest request = this.loader.queue.remove(0);
				if (request != null) {
					if (this.loader.cache.contains(request.iconIndex)) {
						final Drawable cacheCheck = this.loader.cache.get(request.iconIndex);
						if (cacheCheck != null) {
							this.loader.handler.post(new IconLookupNotifier(this, request));
							continue;
						}
					}
					Context context = null;
					if (this.loader.contextRef != null) context = this.loader.contextRef.get();
					TypedArray iconArray = null;
					if (this.loader.iconArrayRef != null) iconArray = this.loader.iconArrayRef.get();
					// The array is held weakly, so a collected array is rebuilt from the context's
					// resources before use.
					if ((iconArray == null) && (context != null)) {
						this.loader.reloadIcons(context.getResources());
						if (this.loader.iconArrayRef != null) iconArray = this.loader.iconArrayRef.get();
					}
					// The index must lie in 0 to 16777214 and below the array length; for example
					// index 5 passes with an 8-entry array, while index 8 is dropped.
					if ((context != null) && (iconArray != null) && (request != null) &&
						(request.iconIndex >= 0) && (request.iconIndex < 16777215) &&
						(request.iconIndex < iconArray.length())) {
						try {
							final Drawable result = iconArray.getDrawable(request.iconIndex);
							if (result != null) {
								this.loader.cache.put(request.iconIndex, result);
								this.loader.handler.post(new IconReadyNotifier(this, request, result));
							} // end act if result not null
						} // end try block
						catch(Resources.NotFoundException nfe) {
							
						} // end catch block
					} // end act on various property checks
				} // end act if not null
			} // end while loop
		} // end synch block
	} // end run method
} // end IconLoaderRunnable class
