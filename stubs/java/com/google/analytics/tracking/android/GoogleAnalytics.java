// Stand-in for Google Analytics for Android v3 (GoogleAnalytics), which no registry serves:
// it keeps one tracker per id and the opt-out choice in memory; there is no analytics server.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private boolean appOptOut;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public boolean getAppOptOut() {
		return appOptOut;
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}
}
