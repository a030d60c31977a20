/*
 * Lists the stages of a playlist task: waiting, running and three outcomes.
 */
package com.mivorio.dev86290.app255458;

/** Progress of a playlist load, save or expansion. */
enum LoadState {
	PENDING,
	RUNNING,
	DONE,
	ERROR,
	CANCELLED;
}
