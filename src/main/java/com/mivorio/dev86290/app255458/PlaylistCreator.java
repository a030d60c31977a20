/*
 * Rebuilds Playlist objects from a Parcel through Playlist's Parcel constructor; newArray gives a
 * Playlist array of null slots.
 */
package com.mivorio.dev86290.app255458;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
			return new Playlist(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
			return new Playlist[size];
	}
}
