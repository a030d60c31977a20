/*
 * Shows its message as a short toast each time it runs, holding the application context of the
 * context passed in rather than that context itself.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	private final String message;
	private final Context appContext;

	public ToastRunnable(String message, Context context) {
		this.message = message;
		this.appContext = context.getApplicationContext(); 
	}

	public final void run() {
		if(appContext != null) {
			Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
};
