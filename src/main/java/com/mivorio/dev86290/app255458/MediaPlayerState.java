/*
 * Lists the states of Android's MediaPlayer lifecycle, plus RELEASING, for the wrapper to track
 * and check calls against.
 */
package com.mivorio.dev86290.app255458;

/**
 * Lifecycle states of the wrapped player. RELEASING lasts only while release() runs.
 */
public enum MediaPlayerState {
	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASING,
	RELEASED
}
