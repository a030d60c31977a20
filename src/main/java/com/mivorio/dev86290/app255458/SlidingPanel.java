/*
 * A bottom-anchored panel that shows and hides itself with a slide, read from its styled
 * attributes at construction. setOpen switches between the two states: opening pins the panel to
 * the bottom of a RelativeLayout parent and slides it up from its own height, and closing slides
 * it down with a fade or hides it at once. The open flag starts false, so the first call that
 * changes anything must be an open.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	private int animationDuration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;

	Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray sa = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// The duration defaults to 300 ms when the layout omits the attribute, and it is applied
		// to the whole set, including the fade.
		animationDuration = sa.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		sa.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

		String strMsg = "SlidingPanel construct isOpen: " + isOpen;
	}

	public final void setOpen(boolean bIsOpen, boolean doAnimation) {
		// Repeating the current state returns early, so no animation is restarted and the layout
		// params are not replaced.
		if (bIsOpen == isOpen) {
			// do not allow twice the same
			return;
		}

		Rect rct = new Rect();
		// When none of the panel is on screen, a close skips the slide and goes straight to GONE.
		boolean bVisible = getLocalVisibleRect(rct);

		String strMsg = " display bVisible: " + bIsOpen +
				" View vis: " + bVisible + "rect " + rct;

		Animation animation = null;

		AnimationSet animationSet = new AnimationSet(true);
		isOpen = bIsOpen;
		if (isOpen) {
			// Opening replaces any layout params with RelativeLayout ones, so the parent must be a
			// RelativeLayout.
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			setLayoutParams(parms);
			setVisibility(View.VISIBLE);
			if (doAnimation) {
 				// This starts one panel height below the resting position and moves to 0, so the
 				// panel slides up into view.
 				animation = new TranslateAnimation(0, 0, getHeight(), 0);
			}
		} else {
			if (doAnimation && bVisible) {
				// animationListener only needs to be attached when doAnimation

				animation = new TranslateAnimation(0, 0, 0, getHeight());
				// Visibility is not changed on this path; the panel stays visible while it slides,
				// and the listener receives the animation's callbacks.
				animation.setAnimationListener(animationListener);
				animationSet.addAnimation(fadeAnimation);
			} else {
				
				setVisibility(View.GONE);
			}
		}

		// Only need to do animate when doAnimation
		if (doAnimation) {
			if (animation != null) {
				animationSet.addAnimation(animation);
				animationSet.setDuration(animationDuration);
				animationSet.setInterpolator(new AccelerateInterpolator(1.0f));
				this.startAnimation(animationSet);
			}
		}
	}

	/**
	 * Saved view state carries one int after the superclass state; the Parcel constructor reads it
	 * in the same order that writeToParcel writes it.
	 */
	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
		int value;

		SavedState(Parcel source) {
			super(source);
			this.value = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.value);
		}
	}
}
