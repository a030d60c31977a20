package com.mivorio.dev86290.app255458;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

  class SlidingPanel$SavedState extends View.BaseSavedState
  {
    public static final Parcelable.Creator<SlidingPanel$SavedState> CREATOR = new SavedStateCreator();
    int value;

    private SlidingPanel$SavedState(Parcel paramParcel)
    {
      super(paramParcel);
      // Reads must match writeToParcel: the super state first, then one int.
      this.value = paramParcel.readInt();
    }

    /**
     * The byte parameter only selects this overload and is ignored.
     */
    SlidingPanel$SavedState(Parcel paramParcel, byte paramByte)
    {
      this(paramParcel);
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
      super.writeToParcel(paramParcel, paramInt);
      paramParcel.writeInt(this.value);
    }
  }
