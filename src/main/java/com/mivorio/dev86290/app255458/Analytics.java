package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.content.Context;

/** The screens' analytics calls, handed to AnalyticsManager. */
final class Analytics {
	static void onCreate(Activity activity) {
		AnalyticsManager.getInstance().init(activity);
	}
	static void init(Activity activity) {
		onCreate(activity);
	}
	static void initialize(Activity activity) {
		onCreate(activity);
	}
	/** Called once by AnalyticsManager.init; the tracker already holds the opt-out choice. */
	static void start(Context context, boolean trackingAllowed) {
	}
	static void onStart(Activity activity, String screenName) {
		trackView(screenName);
	}
	static void startSession(Activity activity, String screenName) {
		onStart(activity, screenName);
	}
	static void startTracking(Activity activity, String screenName) {
		onStart(activity, screenName);
	}
	static void onStop(Activity activity) {
	}
	static void endSession(Activity activity) {
		onStop(activity);
	}
	static void stopTracking(Activity activity) {
		onStop(activity);
	}
	static void trackView(String screenName) {
		AnalyticsManager.getInstance().trackScreen(screenName);
	}
	static void trackEvent(String category, String action, String label) {
		AnalyticsManager.getInstance().trackEvent(category, action, label, null);
	}
	static void logEvent(String category, String action, String label) {
		trackEvent(category, action, label);
	}
	static void trackInfoEvent(String category, String action, String label) {
		trackEvent(category, action, label);
	}
}
