package com.drarevio.emotar.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class Memory {
  /**
   * The heap limit in MB: the large-heap class when the app asks for a large heap.
   */
  public static int getMemoryClass(Context context, ActivityManager am) {
    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
      return am.getLargeMemoryClass();
    }
    return am.getMemoryClass();
  }

  private Memory() {
  }
}
