/*
 * Holds the per-screen init hook, whose body does nothing.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;

/** Per-screen start work at the end of onCreate; the app has none beyond what the screens do. */
final class ActivityInitializer {
	static void init(Activity activity) {
	}
}
