/*
 * Shows the message as a long toast using the service's application context. It must run on a
 * thread with a looper, such as the main thread.
 */
package com.mivorio.dev86290.app255458;

import android.widget.Toast;

/** Shows a status of RssService to the user; posted to the main thread. */
final class StatusPoster implements Runnable {
	private final RssService service;
	private final String message;

	StatusPoster(RssService service, String message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(service.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
