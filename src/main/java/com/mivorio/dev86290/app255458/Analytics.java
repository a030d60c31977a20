/*
 * Static calls the screens use for analytics, passed on to the AnalyticsManager singleton.
 * Starting a session only records a screen view, and ending one does nothing.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.content.Context;

/** The screens' analytics calls, handed to AnalyticsManager. */
final class Analytics {
	static void init(Activity activity) {
		AnalyticsManager.getInstance().init(activity);
	}
	/** Called once by AnalyticsManager.init; the tracker already holds the opt-out choice. */
	static void start(Context context, boolean trackingAllowed) {
	}
	static void startSession(Activity activity, String screenName) {
		trackView(screenName);
	}
	static void endSession(Activity activity) {
	}
	static void trackView(String screenName) {
		AnalyticsManager.getInstance().trackScreen(screenName);
	}
	static void trackEvent(String category, String action, String label) {
		// The fourth argument is always null for events sent from here.
		AnalyticsManager.getInstance().trackEvent(category, action, label, null);
	}
}
