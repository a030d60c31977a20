package com.mivorio.dev86290.app255458;

/** The declared styleables that widgets read. */
final class StyleableAttributes {
	/** Index 0: the duration of the panel's animations in milliseconds. */
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
