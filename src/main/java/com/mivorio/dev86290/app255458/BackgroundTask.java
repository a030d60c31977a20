/*
 * Lets the list cancel a pending task without knowing its concrete type.
 */
package com.mivorio.dev86290.app255458;

/** A track-info task that the list can cancel (AsyncTask.cancel). */
interface BackgroundTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
