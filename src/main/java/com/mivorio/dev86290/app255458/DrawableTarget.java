package com.mivorio.dev86290.app255458;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded drawable; the notifiers call it on the loader's handler thread.
 */
public interface DrawableTarget {
	public void onDrawableLoaded(final Drawable result);
}
