package com.drarevio.emotar.util;

public final class Strings {
  /**
   * True for null, empty or whitespace-only text.
   */
  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static boolean isEmpty(String[] array) {
    return array == null || array.length == 0;
  }

  private Strings() {
  }
}
