/*
 * Parcelable creator that rebuilds an AudioCacheMap through its Parcel constructor and allocates
 * arrays of the requested size.
 */
package com.mivorio.dev86290.app255458;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {
	@Override
	public final AudioCacheMap createFromParcel(Parcel source) {
		return new AudioCacheMap(source);
	}
	@Override
	public final AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
