/*
 * Handles a boolean preference that turns analytics on or off. Turning it off records the off
 * event and dispatches cached hits before setting the opt-out; turning it on clears the opt-out
 * before recording the on event. In both directions the event goes out while the app is not opted
 * out, and the change is always accepted.
 */
package com.mivorio.dev86290.app255458;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsPrefListener implements Preference.OnPreferenceChangeListener {
	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		final boolean disabled = !(Boolean)newValue;
		if (disabled) {
			Analytics.trackEvent("Analytics","Disabled in Prefs",null);
	        GAServiceManager.getInstance().dispatchLocalHits();					// Tell the tracker to dispatch any cached hits
		}
        AnalyticsManager.getInstance().setOptOut(disabled);
        if (!disabled) Analytics.trackEvent("Analytics","Enabled in Prefs",null);
        return true;
	}
}
