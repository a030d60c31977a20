/*
 * Holds one PodcastListener in a final field.
 */
package com.mivorio.dev86290.app255458;

/** Holds a screen's PodcastListener. */
final class ListenerWrapper {
	final PodcastListener listener;

	ListenerWrapper(PodcastListener listener) {
		this.listener = listener;
	}
}
