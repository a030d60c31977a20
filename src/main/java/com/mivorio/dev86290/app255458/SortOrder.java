/*
 * Offers a single order, which keeps the tracks as they were given.
 */
package com.mivorio.dev86290.app255458;

/** The order of a playlist's tracks: MANUAL keeps the order they were given in. */
enum SortOrder {
	MANUAL;
}
