package com.drarevio.emotar.util;

import android.content.Context;

import com.google.common.base.Joiner;

import java.io.File;

import timber.log.Timber;

public final class Files {
  /**
   * Storage below this many usable bytes counts as full.
   */
  private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

  /**
   * The app's own directory rootDir on external or internal storage, created if missing. Null when
   * external storage is asked for but not available.
   */
  public static File getDirectory(Context context, String rootDir, boolean external) {
    File dir = external ? context.getExternalFilesDir(rootDir)
        : new File(context.getFilesDir(), rootDir);
    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
      Timber.w("Failed to create directory %s", dir);
    }
    return dir;
  }

  /**
   * False for a null or missing directory.
   */
  public static boolean hasFreeStorage(File dir) {
    return dir != null && dir.getUsableSpace() >= MIN_FREE_BYTES;
  }

  public static String buildFilePath(String... parts) {
    return Joiner.on('/').join(parts);
  }

  private Files() {
  }
}
