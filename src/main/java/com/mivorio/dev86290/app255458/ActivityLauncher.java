/*
 * Starts activities either from a ready Intent or from a class name taken relative to the app
 * package. Both launch paths call ActivityHooks.beforeLaunch and then hand ActivityHooks.launch a
 * ContextRunnable wrapping the calling activity and intent. When the named class is not an
 * Activity, it is created through its no-argument constructor, each declared method named
 * runIntent is invoked with the calling activity, and a view is tracked after each call.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
	public static void launchIntent(Activity callingActivity, Intent intent) {
		ActivityHooks.beforeLaunch();
		ActivityHooks.launch(callingActivity, new ContextRunnable(callingActivity, intent));
	}
	/**
	 * A lookup, instantiation or access failure is logged rather than thrown, so callers see no
	 * exception for a bad name.
	 */
	public static void launchByName(Activity callingActivity, String relativeName, String trackVal) {
		// relativeName is appended to the package, so package "a.b" with "Main" resolves "a.b.Main".
		String className = callingActivity.getPackageName() + "." + relativeName;
		Intent intent = null;
		try {
			Class<?> classActivity = Class.forName(className);
			if (Activity.class.isAssignableFrom(classActivity)) {
				intent = new Intent(callingActivity, classActivity);
				// CLEAR_TOP makes an existing instance of the target activity in the task come to
				// the top, finishing the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityHooks.beforeLaunch();
                ActivityHooks.launch(callingActivity, new ContextRunnable(callingActivity, intent));
			} else {
                // This branch needs an accessible no-argument constructor; otherwise the
                // InstantiationException or IllegalAccessException is logged below.
                Object launcher = classActivity.newInstance();
                Method[] methodList = classActivity.getDeclaredMethods();
                for (Method m: methodList) {
                    if (m.getName().equals("runIntent")) {
                        try {
                            // The view is tracked only when runIntent returns normally; an
                            // exception thrown inside it arrives as InvocationTargetException and
                            // skips the tracking.
                            m.invoke(launcher, callingActivity);
                            Analytics.trackView(trackVal);
                        } catch (InvocationTargetException e) {
                            
                        }
                    }
                }
            }
		} catch (ClassNotFoundException e) {
			String err = "Unknown class '"+className+"' for '"+trackVal+"' activity.";
			Log.e("ActivityLauncher", err);
		} catch(InstantiationException | IllegalAccessException e) {
			Log.e("ActivityLauncher", "Unable to launch '" + className + "'", e);
		}
	}
}
