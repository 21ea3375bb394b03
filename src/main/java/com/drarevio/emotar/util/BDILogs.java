/*
 * Sends usage events to an injected analytics Tracker shared as a singleton; setTracker must run
 * first, since only hits sent after it carry the app's name and version.
 */
package com.drarevio.emotar.util;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Usage logging through the app-wide analytics tracker.
 */
@Singleton
public class BDILogs {
  private final Tracker mTracker;

  @Inject public BDILogs(Tracker tracker) {
    mTracker = tracker;
  }

  /**
   * Tags every later hit with the app's label and version.
   */
  public void setTracker(Application app) {
    // loadLabel gives the manifest label, falling back to the package name.
    mTracker.setAppName(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
    mTracker.setAppVersion(Versions.VERSION_NAME);
  }

  public void event(String category, String action, String label, long value) {
    // Each call builds and hands one event hit to the tracker.
    mTracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label)
        .setValue(value)
        .build());
  }
}
