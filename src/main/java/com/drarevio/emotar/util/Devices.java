package com.drarevio.emotar.util;

import android.os.Build;
import android.os.Environment;

import java.nio.charset.Charset;
import java.util.UUID;

public final class Devices {
  public static boolean isExternalStorageWritable() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * A UUID derived from the build's hardware and product fields: the same on every call on one
   * device, though devices of the same model share it.
   */
  public static String uniqueId() {
    String fields = Build.BOARD + "/" + Build.BRAND + "/" + Build.DEVICE + "/" + Build.HARDWARE
        + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.PRODUCT;
    return UUID.nameUUIDFromBytes(fields.getBytes(Charset.forName("UTF-8"))).toString();
  }

  private Devices() {
  }
}
