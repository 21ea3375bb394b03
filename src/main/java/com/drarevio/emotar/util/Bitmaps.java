package com.drarevio.emotar.util;

import android.graphics.Bitmap;

public final class Bitmaps {
  /** Recycles the bitmap unless it is null or already recycled. */
  public static void recycleQuietly(Bitmap bitmap) {
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
  }

  private Bitmaps() {
  }
}
