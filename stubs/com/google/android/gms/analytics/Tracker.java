// Stand-in for Google Analytics (not served): a tracker. It sends nothing anywhere: outside dry
// run it keeps the last hit in memory and logs it with android.util.Log; in dry run it drops it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
  private static final String TAG = "GAv4";

  private final GoogleAnalytics mAnalytics;
  private final Map<String, String> mParams = new HashMap<String, String>();
  private volatile Map<String, String> mLastHit;

  Tracker(GoogleAnalytics analytics) {
    mAnalytics = analytics;
  }

  public synchronized void enableAdvertisingIdCollection(boolean enabled) {
    mParams.put("&ate", enabled ? "1" : "0");
  }

  public synchronized void setAppName(String appName) {
    mParams.put("&an", appName);
  }

  public synchronized void setAppVersion(String appVersion) {
    mParams.put("&av", appVersion);
  }

  /** The hit goes out with the tracker's own fields (app name, version) added. */
  public synchronized void send(Map<String, String> params) {
    if (mAnalytics.isDryRun()) {
      return;
    }
    Map<String, String> hit = new HashMap<String, String>(mParams);
    hit.putAll(params);
    mLastHit = hit;
    Log.d(TAG, "hit: " + hit);
  }

  /** The last hit kept by send, or null. */
  public Map<String, String> getLastHit() {
    return mLastHit;
  }
}
