/*
 * Three kinds of track; isLiveStream is true only for LIVE_STREAM, which groups the other two as
 * files.
 */
package com.mivorio.dev86290.app255458;

/** The kind of a track, as Podcast4720_track_types names it: a file bundled in the assets, a remote file or a live stream. */
enum TrackType {
	ASSET,
	REMOTE_FILE,
	LIVE_STREAM;

	boolean isLiveStream() {
		return this == LIVE_STREAM;
	}
}
