package com.parse;

import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

import static org.robolectric.Shadows.shadowOf;

/** Undoes Parse's static set-up, so that the next app start in the same JVM can initialize it. */
public final class ParseTestUtils {
  /**
   * First lets Parse's calls end, the start's user save among them, and runs the callbacks that
   * they post in this test: a late one would run in the next test's set-up, before its app is whole.
   */
  public static void tearDown() {
    ThreadPoolExecutor network = (ThreadPoolExecutor) ParseRequest.NETWORK_EXECUTOR;
    ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
    long end = System.currentTimeMillis() + 10000;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        break;
      }
    } while (System.currentTimeMillis() < end && network.getActiveCount() + network.getQueue().size()
        + background.getActiveCount() + background.getQueue().size() > 0);
    shadowOf(Looper.getMainLooper()).idle();
    Parse.disableLocalDatastore();
    Parse.destroy();
  }

  private ParseTestUtils() {
  }
}
