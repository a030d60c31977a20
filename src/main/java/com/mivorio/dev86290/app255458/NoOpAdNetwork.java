/*
 * An AdNetwork that never shows anything. All three canShow overloads and show return false, and
 * both layout and view ids are 0, so callers that check canShow pass it over.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetwork extends AdNetwork {

	@Override
	protected final boolean canShow() {
		return false;
	}

	@Override
	public final boolean canShow(Activity context) {
		return false;
	}

	@Override
	protected final boolean canShow(Activity activity, View layout) {
		return false;
	}

	@Override
	protected final int getViewId() {
		return 0;
	}

	@Override
	public final boolean show(Activity activity, ViewGroup parent,
                        AdContainer container) {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}

}
