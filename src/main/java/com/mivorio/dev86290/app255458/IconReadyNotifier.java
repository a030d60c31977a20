/*
 * Runs on the handler's thread to hand a freshly loaded drawable to the request's target, doing
 * nothing when the request has no target.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.drawable.Drawable;

final class IconReadyNotifier implements Runnable {
	final IconLoaderRunnable loaderRunnable;
	final LoadRequest request;
	final Drawable drawable;
	IconReadyNotifier(IconLoaderRunnable loaderRunnable, LoadRequest request, Drawable drawable) {
		this.loaderRunnable = loaderRunnable;
		this.request = request;
		this.drawable = drawable;
	}
	@Override
	public final void run() {
		if (request.target != null) request.target.onDrawableLoaded(this.drawable);
	}
}
