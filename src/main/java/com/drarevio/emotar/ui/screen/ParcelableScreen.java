package com.drarevio.emotar.ui.screen;

import android.os.Parcel;
import android.os.Parcelable;

/** A screen that Flow can keep in a Parcel; subclasses write their own state. */
public abstract class ParcelableScreen implements Parcelable {
  @Override public int describeContents() {
    return 0;
  }

  @Override public final void writeToParcel(Parcel dest, int flags) {
    doWriteToParcel(dest, flags);
  }

  protected abstract void doWriteToParcel(Parcel dest, int flags);
}
