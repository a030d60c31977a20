/*
 * Has a single value, so every track change counts as manual.
 */
package com.mivorio.dev86290.app255458;

/** Why a playlist moves to another track: MANUAL is the user's previous/next. */
enum TrackAdvanceMode {
	MANUAL;
}
