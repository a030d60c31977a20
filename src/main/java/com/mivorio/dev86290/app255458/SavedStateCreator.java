/*
 * Recreates SlidingPanel.SavedState objects from a parcel and creates arrays of them, as Android's
 * Parcelable restore mechanism requires.
 */
package com.mivorio.dev86290.app255458;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads the saved state of a SlidingPanel back from a parcel. */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
	@Override
	public SlidingPanel.SavedState createFromParcel(Parcel source) {
		return new SlidingPanel.SavedState(source);
	}

	@Override
	public SlidingPanel.SavedState[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
