/*
 * AdNetwork that never shows anything: its container and network ids are 0, initialisation and
 * both loadAd variants report failure, and isReady is always false.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork extends AdNetwork { 
    @Override
    protected final int getContainerViewId() {
        return 0; 
    }
    @Override
    protected final int getNetworkId() {
        return 0; 
    }
    @Override
    public final boolean initialize(Activity activity) {
        return false; 
    }
	@Override
	public final boolean loadAd(Activity activity, ViewGroup wrapper,
			AdContainer adWrapper) {
		return false;
	}
	@Override
	protected final boolean loadAd(Activity activity, View wrapper) { return false; }
	@Override
	protected final boolean isReady() {
		return false;
	}
}
