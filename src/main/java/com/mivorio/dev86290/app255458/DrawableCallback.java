/*
 * Receives a drawable built from a loaded bitmap, from ImageLoader's delivery runners.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    public void onLoaded(Drawable drawable);
}
