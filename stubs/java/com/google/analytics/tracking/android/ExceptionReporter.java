// Stand-in for Google Analytics for Android v3 (ExceptionReporter), which no registry serves:
// it reports nothing and hands each crash to the handler it wraps.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
			Thread.UncaughtExceptionHandler previous, Context context) {
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (previous != null) previous.uncaughtException(thread, throwable);
	}
}
