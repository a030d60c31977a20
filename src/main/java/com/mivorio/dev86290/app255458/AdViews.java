/*
 * Looks up an ad container view inside a target; id 0 means no container and gives null.
 */
package com.mivorio.dev86290.app255458;

import android.view.View;

/** Finds an ad network's container inside an ad target (ad stand-in). */
final class AdViews {
	static View findContainer(View adTarget, int viewId) {
		return viewId == 0 ? null : adTarget.findViewById(viewId);
	}
}
