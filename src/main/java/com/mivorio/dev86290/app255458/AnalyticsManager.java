/*
 * Wraps a Google Analytics tracker behind a shared instance returned by getInstance. init builds
 * the tracker from the application context while enabled is set. On a call made while no context
 * is stored and a tracker exists, init starts Analytics with the opt-out state and installs an
 * exception reporter as the default handler. Screen and event methods send hits only when a
 * tracker exists and the static enabled and disabled flags allow it.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public final class AnalyticsManager {
	private static final String GA_ID = "UA-XXXXXXXX-X";
    private static final String GA_KEY_ANONYMIZE_IP = "&aip";
    private static final String GA_KEY_APP_VERSION = "&av";
    private static final String GA_KEY_SCREEN_NAME = "&cd";
	/**
	 * enabled gates tracker creation and every send; disabled gates the screen-view and
	 * default-event paths and is exposed through isDisabled.
	 */
	private static boolean enabled = false;
	private static boolean disabled = true;
	private Context context;
	private GoogleAnalytics gaInstance;
	private Tracker tracker;
	AnalyticsManager() { }
	public static AnalyticsManager getInstance() {
		return AnalyticsHolder.instance;
	}
	public static boolean isDisabled() { return disabled; }
	public final void init(Context c) {
		boolean proceed = false;
		// Captured before context is assigned below, so the one-time setup runs only for a call
		// made while no context is stored; a later call rebuilds the tracker but skips the setup.
		final boolean first = (context==null);
		if ((c != null) && enabled) {
			// The application context is kept rather than c, so an Activity passed in is not held
			// beyond its own lifetime.
			context = c.getApplicationContext();
	        gaInstance = GoogleAnalytics.getInstance(c);
	        tracker = gaInstance.getTracker(GA_ID);
	        tracker.set(GA_KEY_ANONYMIZE_IP,"1");
	        tracker.set(GA_KEY_APP_VERSION,"4.5.1");
		}
		if (first && (tracker != null)) {
			// proceed is the inverse of the app-level opt-out, so an opted-out app starts
			// Analytics with false.
			proceed = !GoogleAnalytics.getInstance(context).getAppOptOut();
			Analytics.start(context, proceed);
	        GAServiceManager.getInstance().setLocalDispatchPeriod(300);		// dispatch every 300 seconds
	        // The reporter is given the handler already installed, so that handler still receives
	        // uncaught exceptions after the report.
	        final Thread.UncaughtExceptionHandler exceptionHandler = new ExceptionReporter(
	        	tracker, GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(),
	        	context);
	        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		}
	}
	public final void trackScreen(String name) {
		if (!disabled) sendScreenView(name);
	}
	public final void trackEvent(String qCategory, String qAction, String qLabel, Long qValue) {		// Custom Events
		if ((tracker != null) && enabled) {
			// A null label is replaced by the package name string; an empty label is sent
			// unchanged.
			String label = (qLabel==null)?"com.mivorio.dev86290.app255458":qLabel;
			tracker.send(MapBuilder.createEvent(qCategory, qAction, label, qValue).build());
		}
	}
    public final void setOptOut(boolean value) {
    	if (gaInstance != null) gaInstance.setAppOptOut(value);
    }
    public final void sendScreenView(String name) {
		if ((tracker != null) && enabled && !disabled) {
    		tracker.set(GA_KEY_SCREEN_NAME, name);
    		tracker.send(MapBuilder.createAppView().build());
    	}
    }
    public final void trackDefaultEvent() {
        // Sends an event with empty category, action and label and the value 0, still subject to
        // the tracker and enabled checks in trackEvent.
        if (!disabled) this.trackEvent("", "", "", 0L);
    }
}
