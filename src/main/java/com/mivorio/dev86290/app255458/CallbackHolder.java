/*
 * A runnable that reschedules itself: run executes the task and, while running is true, posts
 * itself again after interval milliseconds on the Handler of the thread that built it.
 */
package com.mivorio.dev86290.app255458;

import android.os.Handler;

/** Runs a task again every interval while running is set: the episode screen's blink of the time while paused. */
final class CallbackHolder implements Runnable {
	final Handler handler = new Handler();
	final Runnable callback = this;
	/**
	 * 500 ms between repeats unless changed.
	 */
	long interval = 500;
	boolean running;
	private final Runnable task;

	CallbackHolder(Runnable task) {
		this.task = task;
	}

	public final void run() {
		task.run();
		if (running) {
			handler.postDelayed(callback, interval);
		}
	}
}
