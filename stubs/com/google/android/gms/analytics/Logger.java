// Stand-in for Google Analytics (not served): the library's logger. It only keeps the level the
// app asks for (0 verbose, 1 info, 2 warning, 3 error).
package com.google.android.gms.analytics;

public class Logger {
  private volatile int mLogLevel = 2;

  public void setLogLevel(int level) {
    mLogLevel = level;
  }
}
