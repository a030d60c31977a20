/*
 * Builds one AudioMetadata through chained setters. title and genre accept a value and drop it.
 * build returns the same object every time.
 */
package com.mivorio.dev86290.app255458;

/** Collects the tags a MediaMetadataRetriever gives into an AudioMetadata; title and genre are not shown, so not kept. */
final class MetadataBuilder {
	private final AudioMetadata metadata = new AudioMetadata();

	MetadataBuilder title(String title) {
		return this;
	}

	MetadataBuilder artist(String artist) {
		metadata.artist = artist;
		return this;
	}

	MetadataBuilder album(String album) {
		metadata.album = album;
		return this;
	}

	MetadataBuilder year(String year) {
		metadata.year = year;
		return this;
	}

	/** Milliseconds as text; text that is no number leaves the duration unknown. */
	MetadataBuilder duration(String duration) {
		// Integer.parseInt also throws NumberFormatException for null, so a missing tag gives 0 as
		// well. 183000 gives 183000 ms, while 183.5 gives 0.
		try {
			metadata.duration = Integer.parseInt(duration);
		} catch (NumberFormatException e) {
			metadata.duration = 0;
		}
		return this;
	}

	MetadataBuilder genre(String genre) {
		return this;
	}

	AudioMetadata build() {
		return metadata;
	}
}
