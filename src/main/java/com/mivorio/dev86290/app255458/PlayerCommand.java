/*
 * Lists the MediaPlayer calls the wrapper makes, each with the set of MediaPlayerStates in which
 * it is legal. isAllowedIn lets the wrapper test a call against the current state before making
 * it. isTracked separates calls that act on the player from queries.
 */
package com.mivorio.dev86290.app255458;

import static com.mivorio.dev86290.app255458.MediaPlayerState.*;

import java.util.Arrays;
import java.util.EnumSet;

/** A call on the wrapped MediaPlayer, with the player states that allow it, as MediaPlayer documents them. */
enum PlayerCommand {
	/**
	 * NONE has no allowed states, so isAllowedIn is false for every state.
	 */
	NONE(false),
	SET_DATA_SOURCE(true, IDLE),
	PREPARE(true, INITIALIZED, STOPPED),
	START(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	PAUSE(true, STARTED, PAUSED, PLAYBACK_COMPLETED),
	/**
	 * SEEK_TO.isAllowedIn(STOPPED) is false, while GET_DURATION accepts STOPPED.
	 */
	SEEK_TO(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	GET_DURATION(false, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	GET_CURRENT_POSITION(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	IS_PLAYING(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	SET_VOLUME(true, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	SET_LOOPING(true, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	/**
	 * RESET accepts every state except RELEASING and RELEASED.
	 */
	RESET(true, IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED),
	/**
	 * RELEASE accepts every state, RELEASED included.
	 */
	RELEASE(true, MediaPlayerState.values());

	private final boolean tracked;
	/**
	 * Each constant gets its own EnumSet, filled once by the constructor.
	 */
	private final EnumSet<MediaPlayerState> allowedStates = EnumSet.noneOf(MediaPlayerState.class);

	PlayerCommand(boolean tracked, MediaPlayerState... states) {
		this.tracked = tracked;
		allowedStates.addAll(Arrays.asList(states));
	}

	/**
	 * Queries are not tracked, so asking the player something does not replace the last command it was given.
	 */
	boolean isTracked() {
		return tracked;
	}

	boolean isAllowedIn(MediaPlayerState state) {
		return allowedStates.contains(state);
	}
}
