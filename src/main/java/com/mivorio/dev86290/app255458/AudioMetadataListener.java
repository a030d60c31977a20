package com.mivorio.dev86290.app255458;

/** Receives the tags an AudioMetadataTask or InfoStreamTask read, on the main thread. */
interface AudioMetadataListener {
	void onMetadataLoaded(AudioMetadata metadata);
}
