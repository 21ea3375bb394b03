package com.drarevio.emotar;

import android.os.Looper;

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

  private TestUtils() {
  }
}
