/*
 * Sets a loaded drawable on a softly held ImageView only while the view's tag is the Integer this
 * target was given, so a view retagged for other content ignores the result. Clearing the tag on
 * delivery makes any later result for the same view be ignored.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableTarget implements DrawableTarget {
	private final SoftReference<ImageView> viewRef;
	private final int tagId;
	public ImageViewDrawableTarget(ImageView target, int tagId) {
		this.viewRef = new SoftReference<ImageView>(target);
		this.tagId = tagId;
	}
	@Override
	public final void onDrawableLoaded(final Drawable result) {
		ImageView view = this.viewRef.get();
		if (view != null) {
			final Object tag = view.getTag();
			if ((tag==null) || (!(tag instanceof Integer))) return;
			if ((tag != null) && ((Integer)tag == this.tagId)) {
				view.setTag(null);
				view.setImageDrawable(result);
			}
		}
	}
}
