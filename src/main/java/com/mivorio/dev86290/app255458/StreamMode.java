/*
 * Two constants with no fields or methods; their ordinals 0 and 1 follow declaration order.
 */
package com.mivorio.dev86290.app255458;

enum StreamMode {
	STREAM,
	DOWNLOAD_AND_PLAY;
}
