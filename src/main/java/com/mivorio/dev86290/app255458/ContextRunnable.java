/*
 * Defers an activity start: keeps a context and an intent, and launches the intent from that
 * context each time run is called.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.content.Intent;

/** Starts the intent from the context when run. */
final class ContextRunnable implements Runnable {
	private final Context context;
	private final Intent intent;
	ContextRunnable(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}
	@Override
	public final void run() {
		context.startActivity(intent);
	}
}
