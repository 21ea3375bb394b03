// Stand-in for Google Analytics (not served): the app-wide analytics singleton. It sends
// nothing anywhere; its trackers keep the last hit in memory, or drop hits in dry run.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
  private static GoogleAnalytics sInstance;

  private final Logger mLogger = new Logger();
  private volatile boolean mDryRun;

  private GoogleAnalytics() {
  }

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new GoogleAnalytics();
    }
    return sInstance;
  }

  /** In dry run, trackers drop every hit. */
  public void setDryRun(boolean dryRun) {
    mDryRun = dryRun;
  }

  boolean isDryRun() {
    return mDryRun;
  }

  public Logger getLogger() {
    return mLogger;
  }

  /** The configuration resource is not read. */
  public Tracker newTracker(int configResId) {
    return new Tracker(this);
  }
}
