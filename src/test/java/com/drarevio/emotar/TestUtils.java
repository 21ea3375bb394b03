package com.drarevio.emotar;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waits for background work while the main looper runs what it posts. */
public final class TestUtils {
  public static void idleUntil(long timeoutMillis, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        fail("condition not met in " + timeoutMillis + " ms");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /** Waits until the list shows the item, then taps it as a user does. */
  public static void tapItem(Activity activity, int listId, int position) throws Exception {
    ListView list = activity.findViewById(listId);
    idleUntil(10000, () -> list.getCount() > position);
    shadowOf(list).performItemClick(position);
  }

  private TestUtils() {
  }
}
