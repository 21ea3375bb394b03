/*
 * Base Parcelable.Creator for screens: createFromParcel is final and delegates to
 * doCreateFromParcel, which must read fields in the order doWriteToParcel wrote them.
 */
package com.drarevio.emotar.ui.screen;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads back what a {@link ParcelableScreen} wrote. */
public abstract class ScreenCreator<T extends ParcelableScreen> implements Parcelable.Creator<T> {
  @Override public final T createFromParcel(Parcel in) {
    return doCreateFromParcel(in);
  }

  protected abstract T doCreateFromParcel(Parcel in);
}
