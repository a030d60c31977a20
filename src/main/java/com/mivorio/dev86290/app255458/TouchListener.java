/*
 * Feeds every touch to the view's scale detector first, then moves the shared matrix for
 * one-finger drags. A press that moves less than 3 pixels either way is treated as a click. After
 * each event the translation is clamped so the image edges stay within the view, and the matrix is
 * applied.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/** Pinch-zooms and drags the image of a TouchImageView, and passes a tap on as a click. */
final class TouchListener implements View.OnTouchListener {
	private final TouchImageView view;

	TouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TouchImageView image = view;
		image.scaleDetector.onTouchEvent(event);
		PointF touch = new PointF(event.getX(), event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			image.lastTouch.set(touch);
			image.startTouch.set(touch);
			// Mode 1 marks a one-finger drag, and 0 stops it, including when a finger of a pinch
			// lifts.
			image.mode = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (image.mode == 1) {
				// Moves by the step since the last event, not since the press, so each move adds
				// only the new distance.
				image.matrix.postTranslate(touch.x - image.lastTouch.x, touch.y - image.lastTouch.y);
				image.lastTouch.set(touch);
			}
			break;
		case MotionEvent.ACTION_UP:
			// E.g. a release 2 px right of the press counts as a tap, while 3 px or more is a
			// drag.
			if (image.mode == 1 && Math.abs(touch.x - image.startTouch.x) < 3 && Math.abs(touch.y - image.startTouch.y) < 3) {
				image.performClick();
			}
			image.mode = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			image.mode = 0;
			break;
		default:
			break;
		}
		// The image stays over the view: moved within what the zoom makes it overflow, else centred.
		image.minTransX = image.imageWidth * image.currentZoom - image.viewWidth;
		// Overflow is the scaled image size minus the view size, e.g. a 1000 px wide image at zoom
		// 1 in a 600 px view overflows by 400.
		image.minTransY = image.imageHeight * image.currentZoom - image.viewHeight;
		image.matrix.getValues(image.matrixValues);
		float x = image.matrixValues[Matrix.MTRANS_X];
		float y = image.matrixValues[Matrix.MTRANS_Y];
		image.matrix.postTranslate(bound(x, image.minTransX) - x, bound(y, image.minTransY) - y);
		image.setImageMatrix(image.matrix);
		return true;
	}

	private static float bound(float translation, float overflow) {
		// With overflow 400, x is held between -400 and 0. With overflow -200, because the image
		// is 200 px narrower than the view, x is fixed at 100, which centres it.
		return overflow > 0 ? Math.max(-overflow, Math.min(0, translation)) : -overflow / 2;
	}
}
