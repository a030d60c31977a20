/*
 * Byte counts are longs, so totals above Integer.MAX_VALUE fit.
 */
package com.mivorio.dev86290.app255458;

/**
 * Told the expected byte count and then the bytes done so far; update returns true to stop the transfer.
 */
interface ProgressListener {
	void addBytes(long bytes);

	boolean update(long bytes);
}
