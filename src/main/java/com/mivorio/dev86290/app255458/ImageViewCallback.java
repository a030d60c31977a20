/*
 * Sets a loaded drawable on an ImageView held through a soft reference, so a pending load does not
 * keep the view alive; nothing happens once the view is gone.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewCallback
implements DrawableCallback {
    private final String tag;
    private final SoftReference<ImageView> viewRef;

    public ImageViewCallback(ImageView imageView, String tag) {
        this.viewRef = new SoftReference<ImageView>(imageView);
        this.tag = tag;
    }

    @Override
    public final void onLoaded(Drawable drawable) {
        ImageView imageView = this.viewRef.get();
        if (imageView != null) {
            boolean matches;
            String viewTag = (String)imageView.getTag();
            // A recycled view may carry another image's tag, which must be a String; a mismatch
            // drops this result, while an untagged view accepts any.
            if (viewTag != null) {
                matches = viewTag.equalsIgnoreCase(this.tag);
            } else {
                matches = true;
            }
            if (matches) {
                imageView.setImageDrawable(drawable);
                // Clearing the tag marks the view as served and lets any later result replace this
                // one.
                imageView.setTag(null);
            }
        }
    }
}
