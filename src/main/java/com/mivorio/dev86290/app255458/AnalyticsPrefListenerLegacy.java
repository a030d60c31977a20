/*
 * Handles the same boolean analytics preference as AnalyticsPrefListener. Turning it off records
 * an off event and dispatches cached hits, and turning it on records an on event. No opt-out is
 * set or cleared here, and the change is always accepted.
 */
package com.mivorio.dev86290.app255458;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsPrefListenerLegacy implements Preference.OnPreferenceChangeListener {
	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		final boolean disabled = !(Boolean)newValue;
		if (disabled) {
			Analytics.trackEvent("Analytics","Disabled in Prefs",null);
	        GAServiceManager.getInstance().dispatchLocalHits();					// Tell the tracker to dispatch any cached hits
		}
        final ConfigHolder config = ConfigHolderProvider.instance;
        if (!disabled) Analytics.trackEvent("Analytics","Enabled in Prefs",null);
        return true;
	}
}
