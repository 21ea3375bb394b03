/*
 * Reads the active network from a ConnectivityManager and wraps whether it is connected in an
 * event object.
 */
package com.drarevio.emotar.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Networks {
  public static NetworkStateEvent getCurrentState(ConnectivityManager cm) {
    // No active network gives null, which counts as not connected.
    NetworkInfo info = cm.getActiveNetworkInfo();
    return new NetworkStateEvent(info != null && info.isConnected());
  }

  /**
   * Posted on the event bus with the connectivity at that moment.
   */
  public static class NetworkStateEvent {
    public final boolean connected;

    public NetworkStateEvent(boolean connected) {
      this.connected = connected;
    }
  }

  private Networks() {
  }
}
