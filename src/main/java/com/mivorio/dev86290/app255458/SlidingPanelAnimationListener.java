/*
 * Sets its panel to GONE when an animation it listens to ends, so the closed panel takes no layout
 * space and gets no touches. Start and repeat do nothing, so it belongs only on the closing
 * animation.
 */
package com.mivorio.dev86290.app255458;

import android.view.View;
import android.view.animation.Animation;

/** Hides the sliding panel once its closing animation has run. */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
	private final SlidingPanel panel;

	SlidingPanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
