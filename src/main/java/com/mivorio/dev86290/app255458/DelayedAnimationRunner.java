/*
 * Runnable that starts a stored animation on a view, holding the view weakly so a pending run does
 * not keep it alive. It does nothing once the view is collected or while it is GONE.
 */
package com.mivorio.dev86290.app255458;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationRunner implements Runnable {
	private final WeakReference<View> viewRef;
	private final Animation animation; 
	public DelayedAnimationRunner(View view, Animation animation) {
		this.viewRef = new WeakReference<View>(view);
		this.animation = animation;
	}
	@Override
	public final void run() {
		final View view = this.viewRef.get();
		final Animation animation = this.animation;
		if ((view != null) && (animation != null)) {
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(animation);
			}
		}
	}
}
