/*
 * Holds video and image media types in a fixed-size list, so add or remove throws.
 */
package com.mivorio.dev86290.app255458;

import java.util.Arrays;
import java.util.Collection;

/** Content types of media files that are not audio streams, which a stream reader skips. */
final class MediaTypes {
	static final Collection<String> contentTypes = Arrays.asList("video/mp4", "video/3gpp", "image/jpeg", "image/png");
}
