// Stand-in for Google Analytics for Android v3 (GAServiceManager), which no registry serves:
// there is no analytics server, so there is nothing to dispatch.
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setLocalDispatchPeriod(int seconds) {
	}

	public void dispatchLocalHits() {
	}
}
