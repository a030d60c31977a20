/*
 * Arrays.asList gives a fixed-size list, so adding or removing entries at runtime throws
 * UnsupportedOperationException.
 */
package com.mivorio.dev86290.app255458;

import java.util.Arrays;
import java.util.Collection;

/** Content types of playlist files (M3U, PLS, XSPF), which a stream reader skips. */
final class PlaylistTypes {
	static final Collection<String> contentTypes = Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/vnd.apple.mpegurl", "audio/x-scpls", "application/xspf+xml");
}
