/*
 * Base of the ad networks. The per-activity callbacks are empty, and every query, load and show
 * method returns false or 0, so a subclass that keeps these defaults never shows anything.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad network: ads are not shown, so every network shows nothing and answers
 * false or 0.
 */
abstract class AdNetwork {
	/**
	 * The listener told when this network fails so the next fallback can be tried; no code here
	 * sets it.
	 */
	AdLifecycle fallbackListener;
	boolean isFallback;
	void onActivityCreated(Activity activity) {
	}
	void onActivityStarted(Activity activity) {
	}
	void onActivityResumed(Activity activity) {
	}
	protected boolean canShow() {
		return false;
	}
	public boolean canShow(Activity activity) {
		return false;
	}
	protected boolean canShow(Activity activity, View layout) {
		return false;
	}
	/**
	 * An id of 0 makes AdViews.findContainer return null without searching.
	 */
	protected int getViewId() {
		return 0;
	}
	protected int getLayoutId() {
		return 0;
	}
	public boolean show(Activity activity, ViewGroup parent, AdContainer container) {
		return false;
	}
	protected int getContainerViewId() {
		return 0;
	}
	protected int getNetworkId() {
		return 0;
	}
	public boolean initialize(Activity activity) {
		return false;
	}
	public boolean loadAd(Activity activity, ViewGroup parent, AdContainer container) {
		return false;
	}
	protected boolean loadAd(Activity activity, View container) {
		return false;
	}
	protected boolean isReady() {
		return false;
	}
}
