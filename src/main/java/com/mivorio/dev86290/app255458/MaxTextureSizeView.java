/*
 * Reads the maximum bitmap width and height of the canvas on the first draw and stores them in
 * BitmapSampler, then takes the view out of its parent.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/** Draws nothing: on its first draw it records the canvas's maximum bitmap size, then removes itself. */
final class MaxTextureSizeView extends View {
	MaxTextureSizeView(Context context) {
		super(context);
	}
	@Override
	protected final void onDraw(Canvas canvas) {
		BitmapSampler.maxTextureWidth = canvas.getMaximumBitmapWidth();
		BitmapSampler.maxTextureHeight = canvas.getMaximumBitmapHeight();
		// The removal is posted so that it runs after the current draw pass rather than during it.
		post(new Runnable() {
			@Override
			public void run() {
				if (getParent() != null) ((ViewGroup) getParent()).removeView(MaxTextureSizeView.this);
			}
		});
	}
}
