package com.drarevio.emotar.util;

public final class Versions {
  /**
   * The app's version name.
   */
  public static final String VERSION_NAME = "1.2.2";

  private static final String FIRST_OFFICIAL_RELEASE = "1.0.0";

  /**
   * True when the version name is no SNAPSHOT and is at least the first official release.
   */
  public static boolean isAfterOfficialRelease() {
    return !VERSION_NAME.contains("SNAPSHOT")
        && compare(VERSION_NAME, FIRST_OFFICIAL_RELEASE) >= 0;
  }

  /**
   * Compares dotted numeric versions part by part; a missing part counts as 0.
   */
  private static int compare(String a, String b) {
    String[] as = a.split("\\.");
    String[] bs = b.split("\\.");
    for (int i = 0; i < Math.max(as.length, bs.length); i++) {
      int x = i < as.length ? Integer.parseInt(as[i]) : 0;
      int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
      if (x != y) {
        return x < y ? -1 : 1;
      }
    }
    return 0;
  }

  private Versions() {
  }
}
