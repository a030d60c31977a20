/*
 * Holds one podcast playlist: its ordered tracks, the current index, the repeat and shuffle modes
 * and the last player state. It travels between components as a Parcelable and is saved as JSON.
 * The Parcel carries every field, but the JSON form leaves out the player state, so a playlist
 * read back from a file starts Stopped. currentIndex is -1 when no track is current, and the index
 * helpers return null or -1 for any out-of-range index instead of throwing. Two copies with the
 * same id match.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The episodes of a podcast in order, with the current one, the repeat and shuffle modes and the player's state.
 * Its name is "folder/playlist": the folder holds its bundled assets and tags the screens that own it.
 */
final class Playlist implements Parcelable {
	/**
	 * Android finds this field by its name, CREATOR, when it rebuilds a Playlist from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	String id;
	String name;
	/** Class name of the activity that shows one track. */
	String ownerClass;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	int currentIndex = -1;
	PlayerState playerState = PlayerState.Stopped;
	final List<AudioItem> tracks = new ArrayList<AudioItem>();

	Playlist() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a change to one order
	 * without the other misreads every later field.
	 */
	Playlist(Parcel in) {
		id = in.readString();
		name = in.readString();
		ownerClass = in.readString();
		// valueOf throws IllegalArgumentException when a name no longer exists in the enum.
		shuffleMode = ShuffleMode.valueOf(in.readString());
		repeatMode = RepeatMode.valueOf(in.readString());
		currentIndex = in.readInt();
		playerState = PlayerState.valueOf(in.readString());
		in.readTypedList(tracks, AudioItem.CREATOR);
	}

	/** The playlist that the cache read from its file. */
	Playlist(PlaylistCache cache, Context context) throws IOException {
		try {
			JSONObject data = cache.data;
			id = data.getString("id");
			name = data.getString("name");
			// The owner is optional; optString returns the null fallback when the key is absent.
			ownerClass = data.optString("owner", null);
			shuffleMode = ShuffleMode.valueOf(data.getString("shuffle"));
			repeatMode = RepeatMode.valueOf(data.getString("repeat"));
			currentIndex = data.getInt("current");
			JSONArray items = data.getJSONArray("tracks");
			for (int i = 0; i < items.length(); i++) {
				tracks.add(AudioItem.fromJson(items.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// JSON errors, such as a missing key, are rethrown as IOException, so the caller
			// handles a bad file like a failed read.
			throw new IOException(e.getMessage());
		}
	}

	JSONObject toJson() throws JSONException {
		JSONArray items = new JSONArray();
		for (AudioItem item : tracks) {
			items.put(item.toJson());
		}
		// putOpt skips a null owner, which the reading constructor's optString turns back into
		// null.
		return new JSONObject().put("id", id).put("name", name).putOpt("owner", ownerClass).put("shuffle", shuffleMode.name())
				.put("repeat", repeatMode.name()).put("current", currentIndex).put("tracks", items);
	}

	/** A playlist with remote tracks is built, and kept in a file, by Podcast4720_PlaylistManager: reading their tags takes the network. */
	static boolean isExpandable(Context context) {
		// Returns true as soon as any configured track type is not ASSET; a type name that is not
		// in TrackType throws from valueOf.
		for (String type : context.getResources().getStringArray(R.array.Podcast4720_track_types)) {
			if (TrackType.valueOf(type) != TrackType.ASSET) {
				return true;
			}
		}
		return false;
	}

	static boolean isLoggingEnabled() {
		// The level for the Playlist tag can be raised on a device with setprop log.tag.Playlist
		// DEBUG.
		return Log.isLoggable("Playlist", Log.DEBUG);
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	String getFolder() {
		// A name like news/morning gives news. A name without a slash gives an empty folder,
		// because indexOf's -1 is clamped to 0.
		return name.substring(0, Math.max(name.indexOf('/'), 0));
	}

	String getOwnerClass() {
		return ownerClass;
	}

	String getOwnerTag() {
		return getFolder();
	}

	List<AudioItem> getTracks() {
		return tracks;
	}

	int size() {
		return tracks.size();
	}

	int getCount() {
		return size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	String getFileName(int index) {
		return isValidIndex(index) ? tracks.get(index).getFileName() : null;
	}

	int indexOfItem(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			// Returns the first track for which isSameItem holds, or -1 when none does.
			if (tracks.get(i).isSameItem(item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfFile(String fileName) {
		for (int i = 0; i < tracks.size(); i++) {
			// Compares file names exactly and by case; a null fileName never matches.
			if (tracks.get(i).getFileName().equals(fileName)) {
				return i;
			}
		}
		return -1;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	int getCurrentTrackIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	boolean isCurrent(int index) {
		return isCurrentIndex(index);
	}

	/** The user's previous and next go round the list; with no current track they start at its end or start. */
	void moveToPrevious() {
		if (!tracks.isEmpty()) {
			// With 5 tracks, index 0 gives 4 and index 3 gives 2. An index of -1 is treated as 0,
			// so it also gives 4.
			currentIndex = (Math.max(currentIndex, 0) + tracks.size() - 1) % tracks.size();
		}
	}

	void moveToNext(TrackAdvanceMode mode) {
		if (!tracks.isEmpty()) {
			// With 5 tracks, index 4 wraps to 0 and -1 becomes 0.
			currentIndex = (currentIndex + 1) % tracks.size();
		}
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	void setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	PlayerState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/** The same playlist, maybe another copy of it. */
	boolean matches(Playlist other) {
		// other may be null, but this playlist's id must not be null.
		return other != null && id.equals(other.id);
	}

	boolean isSame(Playlist other) {
		return matches(other);
	}

	boolean isSameAs(Playlist other) {
		// Unlike matches, true only for the very same object.
		return this == other;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(ownerClass);
		dest.writeString(shuffleMode.name());
		dest.writeString(repeatMode.name());
		dest.writeInt(currentIndex);
		dest.writeString(playerState.name());
		// The tracks go last, written by AudioItem's own writeToParcel.
		dest.writeTypedList(tracks);
	}
}
