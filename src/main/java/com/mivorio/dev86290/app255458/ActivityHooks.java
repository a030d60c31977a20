/*
 * Lifecycle and launch hooks that every screen calls. Create, start and resume are passed on to
 * FallbackAdManager, destroy releases its networks, and the other hooks and the layout setup do
 * nothing.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Hooks every screen calls around launches and its lifecycle. Ads are not shown, so the ad-slot
 * methods do nothing; the lifecycle reaches the fallback ad networks, and a launch runs at once.
 */
final class ActivityHooks {
	static void beforeLaunch() {
	}
	static void launch(Activity activity, ContextRunnable runnable) {
		// The runnable runs synchronously on the caller's thread, so the launch is finished when
		// this returns.
		runnable.run();
	}
	static void setupLayout(Activity activity, LinearLayout layout, AdContainer container, boolean fallback) {
		setupLayout(activity, layout);
	}
	static void setupLayout(Activity activity, LinearLayout layout) {
	}
	static void onCreate(Activity activity) {
		FallbackAdManager.notifyCreated(activity);
	}
	static void onStart(Activity activity) {
		FallbackAdManager.notifyStarted(activity);
	}
	static void onResume(Activity activity) {
		FallbackAdManager.notifyResumed(activity);
	}
	static void onPause(Activity activity) {
	}
	static void onStop(Activity activity) {
	}
	static void onDestroy(Activity activity) {
		// This runs for every destroyed screen, so the networks are released whenever any single
		// screen goes away.
		FallbackAdManager.releaseNetworks();
	}
	static void onBackPressed(Activity activity) {
	}
	static void onRestart() {
	}
}
