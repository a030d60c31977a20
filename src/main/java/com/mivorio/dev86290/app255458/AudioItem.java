/*
 * One playlist track: fixed file, title, description and type, plus mutable tag fields. It
 * round-trips through JSON and Parcel with the same fields. Its type decides how it is treated:
 * ASSET counts as local and downloaded, REMOTE_FILE is the only cacheable type, and TrackType
 * decides live streams. Two items are the same when their file matches.
 */
package com.mivorio.dev86290.app255458;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One episode of a playlist. Its file is the URL of a remote file or stream, or the file name of a bundled asset;
 * getFileName, getUrl and getUri all return it, as it is the key of the episode's cache entry.
 */
final class AudioItem implements Parcelable {
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			// Fields are read back in exactly the order writeToParcel writes them: file, title,
			// description, type name, duration, pubDate, artist, album. Changing one side alone
			// shifts every later field.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
			item.duration = in.readInt();
			item.pubDate = in.readString();
			item.artist = in.readString();
			item.album = in.readString();
			return item;
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	final String file;
	final String title;
	final String description;
	final TrackType type;
	/** Seconds; 0 when unknown. */
	int duration;
	/** Date text, as DateParser reads it; the year of the track's tags. */
	String pubDate;
	String artist;
	String album;

	AudioItem(String file, String title, String description, TrackType type) {
		this.file = file;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	static AudioItem empty() {
		// Placeholder whose fields are non-null strings, so callers can read it without null
		// checks.
		return new AudioItem("", "", "", TrackType.ASSET);
	}

	static AudioItem fromJson(JSONObject json) throws JSONException {
		// file and type are required and throw JSONException when absent; an unknown type name
		// throws IllegalArgumentException. Title, description and the tags default to null, and
		// duration defaults to 0.
		AudioItem item = new AudioItem(json.getString("file"), json.optString("title", null), json.optString("description", null),
				TrackType.valueOf(json.getString("type")));
		item.duration = json.optInt("duration");
		item.pubDate = json.optString("pubDate", null);
		item.artist = json.optString("artist", null);
		item.album = json.optString("album", null);
		return item;
	}

	JSONObject toJson() throws JSONException {
		// putOpt skips null values, so a missing title or tag is left out and comes back as null
		// through fromJson.
		return new JSONObject().put("file", file).putOpt("title", title).putOpt("description", description).put("type", type.name())
				.put("duration", duration).putOpt("pubDate", pubDate).putOpt("artist", artist).putOpt("album", album);
	}

	static boolean isSameItem(AudioItem item, AudioItem other) {
		// Null-tolerant form: false when either item is null.
		return item != null && item.isSameItem(other);
	}

	boolean isSameItem(AudioItem other) {
		// Only file is compared, so the same file with a different title or tags counts as the
		// same item.
		return other != null && file.equals(other.file);
	}

	String getFileName() {
		return file;
	}

	String getUrl() {
		return file;
	}

	String getUri() {
		return file;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	int getDuration() {
		return duration;
	}

	String getPubDate() {
		return pubDate;
	}

	String getYear() {
		return pubDate;
	}

	String getArtist() {
		return artist;
	}

	String getCreator() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getSource() {
		return album;
	}

	TrackType getTrackType() {
		return type;
	}

	boolean isRemote() {
		// Every type other than ASSET is remote, including live streams.
		return type != TrackType.ASSET;
	}

	boolean isLocal() {
		return !isRemote();
	}

	boolean isAsset() {
		return type == TrackType.ASSET;
	}

	boolean isEmbedded() {
		return isAsset();
	}

	boolean isLive() {
		return type.isLiveStream();
	}

	boolean isStreamOnly() {
		return isLive();
	}

	/** Only a remote file can be downloaded into the cache; a live stream has no end. */
	boolean isCacheable() {
		// Live streams and bundled assets both return false.
		return type == TrackType.REMOTE_FILE;
	}

	/** A cacheable episode left queued for download is fetched again when the list reconciles the cache. */
	boolean isAutoDownload() {
		return isCacheable();
	}

	AudioItem getMedia() {
		return this;
	}

	/** The media of a bundled episode comes with the app; a remote one's is only in the cache once downloaded. */
	boolean isDownloaded() {
		// A remote item returns false here even after it is cached; AudioCacheMap.isCached answers
		// for those.
		return isLocal();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(file);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(type.name());
		dest.writeInt(duration);
		dest.writeString(pubDate);
		dest.writeString(artist);
		dest.writeString(album);
	}
}
