/*
 * Names three repeat settings: no repeat, the current track, or the whole list.
 */
package com.mivorio.dev86290.app255458;

/** What the player does when a track ends. */
enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS;
}
