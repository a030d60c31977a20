/*
 * Names where a screen places its ad; NONE is the only value.
 */
package com.mivorio.dev86290.app255458;

/** Ad placement of a screen (stand-in: ads are not shown, so there is only NONE). */
enum AdContainer {
	NONE
}
