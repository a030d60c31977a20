/*
 * Names three orders in which a playlist's tracks can be played.
 */
package com.mivorio.dev86290.app255458;

/** The order the tracks of a playlist are played in. */
enum ShuffleMode {
	RANDOM,
	SEQUENTIAL,
	SHUFFLE;
}
