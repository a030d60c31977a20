/*
 * Callback an ad network uses on failure to reset or advance the fallback order.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.view.View;

/** Told by an ad network when it fails, so the next fallback network can be tried (ad stand-in). */
interface AdLifecycle {
	void resetFallbackIndex();
	void getNextFallbackNetwork(Activity activity, View adTarget);
}
