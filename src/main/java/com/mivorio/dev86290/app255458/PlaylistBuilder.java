/*
 * Collects a Playlist's settings and tracks through chained setters, then build fills in tag data
 * for each cacheable track and returns the playlist. When a context is set, build first appends
 * the tracks named by the four string arrays in the app's resources, after any tracks already
 * given through setTracks or addTracks. The volatile state lets another thread call cancel while
 * build is reading tags. Build checks that state before each read and returns null once cancelled,
 * so it reaches DONE only when a run finishes.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;

/**
 * Builds a Playlist. Given a context with setContext, it takes the tracks from the Podcast4720_track_* arrays
 * itself; build reads the tags of the remote files (duration, year, artist, album), so it can be cancelled.
 */
final class PlaylistBuilder {
	/**
	 * The object being filled; build returns this same instance.
	 */
	private final Playlist playlist = new Playlist();
	private Context context;
	/**
	 * Volatile so a cancel from another thread is seen by the loop in build.
	 */
	private volatile LoadState state = LoadState.PENDING;

	PlaylistBuilder(Context caller) {
	}

	PlaylistBuilder(String id, String name) {
		playlist.id = id;
		playlist.name = name;
	}

	/** The name is also the id of a new playlist. */
	PlaylistBuilder setName(String name) {
		playlist.id = name;
		playlist.name = name;
		return this;
	}

	PlaylistBuilder setContext(Context context) {
		this.context = context;
		return this;
	}

	/** The tracks keep the order of the arrays, the only (MANUAL) order. */
	PlaylistBuilder setSortOrder(SortOrder sortOrder) {
		return this;
	}

	PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
		playlist.shuffleMode = shuffleMode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		playlist.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setTrackActivity(String className) {
		playlist.ownerClass = className;
		return this;
	}

	/**
	 * Stored as given, with no range check against the track count.
	 */
	PlaylistBuilder setCurrentTrackIndex(int index) {
		playlist.currentIndex = index;
		return this;
	}

	/**
	 * Appends after any tracks added earlier, keeping their order.
	 */
	PlaylistBuilder setTracks(List<AudioItem> tracks) {
		playlist.tracks.addAll(tracks);
		return this;
	}

	/** Appends one track per entry of the four arrays; a type is a TrackType name. */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// All four arrays are read at the same index, so each must be at least as long as files;
		// TrackType.valueOf throws IllegalArgumentException for a type that is not a constant
		// name.
		for (int i = 0; i < files.length; i++) {
			playlist.tracks.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.valueOf(types[i])));
		}
		return this;
	}

	/** Null when cancelled. */
	Playlist build() {
		if (context != null) {
			Resources res = context.getResources();
			addTracks(res.getStringArray(R.array.Podcast4720_track_files), res.getStringArray(R.array.Podcast4720_track_titles),
					res.getStringArray(R.array.Podcast4720_track_descriptions), res.getStringArray(R.array.Podcast4720_track_types));
		}
		// A builder that is already cancelled stays CANCELLED instead of returning to RUNNING.
		if (!isCancelled()) {
			state = LoadState.RUNNING;
		}
		for (AudioItem item : playlist.tracks) {
			// Cancellation is checked per track, so after cancel at most the read in progress
			// completes, and the remaining tracks keep their old fields.
			if (item.isCacheable() && !isCancelled()) {
				AudioMetadata tags = InfoStreamTask.readMetadata(item.getUrl());
				// Divided by 1000, so a tag duration of 183000 is stored as 183.
				item.duration = tags.getDuration() / 1000;
				item.pubDate = tags.getYear();
				item.artist = tags.getArtist();
				item.album = tags.getAlbum();
			}
		}
		// A cancel during the loop discards the partly filled playlist instead of returning it.
		if (isCancelled()) {
			return null;
		}
		state = LoadState.DONE;
		return playlist;
	}

	boolean isPending() {
		return state == LoadState.PENDING;
	}

	boolean isRunning() {
		return state == LoadState.RUNNING;
	}

	boolean isCancelled() {
		return state == LoadState.CANCELLED;
	}

	void cancel() {
		state = LoadState.CANCELLED;
	}
}
