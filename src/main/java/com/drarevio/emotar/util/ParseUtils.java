package com.drarevio.emotar.util;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

import timber.log.Timber;

public final class ParseUtils {
  public static String safeString(String s) {
    return s == null ? "" : s;
  }

  /**
   * Pins to the local datastore; a failure is only logged. Null or empty lists are skipped.
   */
  public static void pinAllSafely(List<? extends ParseObject> objects) {
    if (objects == null || objects.isEmpty()) {
      return;
    }
    try {
      ParseObject.pinAll(objects);
    } catch (ParseException e) {
      Timber.w(e, "pin %d objects failed", objects.size());
    }
  }

  /**
   * 0 when the query fails.
   */
  public static int countSafely(ParseQuery<?> query) {
    try {
      return query.count();
    } catch (ParseException e) {
      Timber.w(e, "count failed");
      return 0;
    }
  }

  private ParseUtils() {
  }
}
