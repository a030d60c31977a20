/*
 * Collapses MediaPlayerState into the four states the screens show.
 */
package com.mivorio.dev86290.app255458;

/** The player state the screens show and the service broadcasts by name, mapped from the wrapped player's MediaPlayerState. */
enum PlayerState {
	Stopped,
	Preparing,
	Playing,
	Paused;

	/**
	 * A prepared player that has not started yet counts as paused. Idle, stopped, completed, failed and released
	 * players count as stopped.
	 */
	static PlayerState of(MediaPlayerState state) {
		// ERROR, PLAYBACK_COMPLETED and RELEASING all reach the default branch and give Stopped.
		switch (state) {
			case INITIALIZED:
			case PREPARING:
				return Preparing;
			case STARTED:
				return Playing;
			case PREPARED:
			case PAUSED:
				return Paused;
			default:
				return Stopped;
		}
	}
}
