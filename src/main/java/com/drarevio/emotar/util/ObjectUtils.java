package com.drarevio.emotar.util;

public final class ObjectUtils {
  /**
   * The runtime class of o; null for null.
   */
  public static Class<?> getClass(Object o) {
    return o == null ? null : o.getClass();
  }

  private ObjectUtils() {
  }
}
