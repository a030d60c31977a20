/*
 * Answers every HTML image lookup with the adapter's shared transparent placeholder, whatever the
 * source.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class EmptyImageGetter implements Html.ImageGetter {
	@Override
	public final Drawable getDrawable(String source) {
		return FeedCursorAdapter.placeholderDrawable;
	}
}
