package com.mivorio.dev86290.app255458;

/** The tags of an audio file that the podcast screens show; a tag that is missing is null. */
final class AudioMetadata {
	String artist;
	String album;
	String year;
	/** Milliseconds; 0 when unknown. */
	int duration;

	static AudioMetadata empty() {
		return new AudioMetadata();
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	int getDuration() {
		return duration;
	}
}
