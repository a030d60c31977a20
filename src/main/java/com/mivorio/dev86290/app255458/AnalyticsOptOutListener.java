/*
 * Maps a boolean preference change to the Google Analytics app opt-out: true clears the opt-out
 * and false sets it. The change is always accepted.
 */
package com.mivorio.dev86290.app255458;

import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;

final class AnalyticsOptOutListener implements Preference.OnPreferenceChangeListener {
	final SherlockPreferenceActivity activity; 
	AnalyticsOptOutListener(SherlockPreferenceActivity activity) { this.activity = activity; }
	
	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		final boolean result = !(Boolean)newValue;
		GoogleAnalytics.getInstance(activity).setAppOptOut(result);
        return true;
	}
}
