/*
 * Keeps one CacheItem per key, normally a track URI, with its state, position, path and downloaded
 * flag. The cache file and parcels use the same binary form: a count, then each entry's key, state
 * name, position, path and flag. Reading a key that is not present returns a fresh empty item
 * without storing it. Every put creates the entry first, and only state changes are reported to
 * the listener.
 */
package com.mivorio.dev86290.app255458;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem per URI, kept in the app's external files folder, carried in intents as a Parcelable.
 */
final class AudioCacheMap implements CacheManager, Parcelable {
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();
	static final AudioCacheMap EMPTY = new AudioCacheMap();
	/**
	 * Static, so every map shares one folder; getName returns "" until AudioCacheService sets it.
	 */
	static File folder;

	final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	AudioCacheMap() {
	}

	/** A parcel carries the bytes of the cache file's form. */
	AudioCacheMap(Parcel source) {
		try {
			read(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
		} catch (IOException e) {
			// Bytes that are not in write's form end up here, rethrown unchecked because this
			// constructor does not declare IOException.
			throw new IllegalStateException(e);
		}
	}

	/** Reads the form that write gives, from the cache file. */
	AudioCacheMap(DataInput source) throws IOException {
		read(source);
	}

	private void read(DataInput source) throws IOException {
		// Entries come back in the order write produced them; a count of 0 or less reads nothing,
		// and a repeated key overwrites the earlier entry through item.
		for (int count = source.readInt(); count > 0; count--) {
			CacheItem item = item(source.readUTF());
			// valueOf throws IllegalArgumentException for a state name the enum does not have.
			item.state = CacheState.valueOf(source.readUTF());
			item.position = source.readInt();
			item.path = source.readUTF();
			item.downloaded = source.readBoolean();
		}
	}

	final void write(DataOutput dest) throws IOException {
		dest.writeInt(items.size());
		// HashMap iteration order is unspecified, and read does not depend on it.
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeUTF(entry.getKey());
			dest.writeUTF(item.state.name());
			dest.writeInt(item.position);
			// writeUTF rejects null, so every stored item needs a non-null path before it can be
			// saved or parcelled.
			dest.writeUTF(item.path);
			dest.writeBoolean(item.downloaded);
		}
	}

	/** The entry for key, made when absent. */
	final CacheItem item(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = CacheItem.empty();
			items.put(key, item);
		}
		return item;
	}

	/** The cache folder, an app-specific external one that needs no permission; AudioCacheService sets it. */
	@Override
	public String getName() {
		return folder != null ? folder.getPath() : "";
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean hasItem(String key) {
		return items.containsKey(key);
	}

	/** True when the key's file is downloaded and in the cache. */
	@Override
	public boolean isCached(String key) {
		return getItem(key).downloaded;
	}

	@Override
	public CacheState getItemValue(String key) {
		return getItem(key).state;
	}

	@Override
	public CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// The fallback item is not stored, so lookups never add keys and hasItem stays false for
		// keys that were only read.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getString(String key) {
		return getItem(key).path;
	}

	@Override
	public int getInt(String key) {
		return getItem(key).position;
	}

	@Override
	public String getStringValue(String key) {
		return getString(key);
	}

	/** Where the key's file goes in the cache folder. */
	@Override
	public String getPath(String key) {
		// The file name is the key's hash in hex, an underscore, then the name URLUtil guesses
		// from the key. For example, a key whose hashCode is 255 becomes "ff_" plus the guessed
		// name. The hash prefix keeps apart different URLs that end in the same file name.
		return new File(getName(), Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null)).getAbsolutePath();
	}

	@Override
	public void putInt(String key, int value) {
		item(key).position = value;
	}

	@Override
	public void putItemWithFlag(String key, int flag, CacheState state) {
		// The flag is stored in the position field first, so the listener called by putItem sees
		// both values.
		item(key).position = flag;
		putItem(key, state);
	}

	@Override
	public void putItem(String key, CacheState state) {
		item(key).state = state;
		// Only state changes reach the listener; putInt, putString and putBoolean change the item
		// silently.
		if (listener != null) listener.onItemChanged(key, state);
	}

	@Override
	public void putString(String key, String value) {
		item(key).path = value;
	}

	@Override
	public void putBoolean(String key, boolean value) {
		item(key).downloaded = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Uses the same encoding as the cache file, wrapped as one byte array in the parcel.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		dest.writeByteArray(bytes.toByteArray());
	}
}
