/*
 * Keeps only a reference to its Podcast4720 screen and has no behaviour of its own.
 */
package com.mivorio.dev86290.app255458;

/** Podcast4720's listener, held by its ListenerWrapper. */
final class PodcastListener {
	final Podcast4720 podcast;

	PodcastListener(Podcast4720 podcast) {
		this.podcast = podcast;
	}
}
