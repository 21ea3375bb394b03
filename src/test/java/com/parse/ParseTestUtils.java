package com.parse;

/** Undoes Parse's static set-up, so that the next app start in the same JVM can initialize it. */
public final class ParseTestUtils {
  public static void tearDown() {
    Parse.disableLocalDatastore();
    Parse.destroy();
  }

  private ParseTestUtils() {
  }
}
