package com.drarevio.emotar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mortar.Blueprint;
import mortar.Mortar;
import mortar.MortarScope;

/**
 * A receiver that is its own Blueprint: each broadcast runs in a child scope of the app's scope,
 * built from {@link #getDaggerModule()}, which is dropped again once the receiver is done.
 */
public abstract class ScopedReceiver extends BroadcastReceiver implements Blueprint {
  @Override public void onReceive(Context context, Intent intent) {
    MortarScope parent = Mortar.getScope(context.getApplicationContext());
    MortarScope child = parent.requireChild(this);
    try {
      child.getObjectGraph().inject(this);
      onInjectedReceive(context, intent);
    } finally {
      parent.destroyChild(child);
    }
  }

  /**
   * Called with every injected field set.
   */
  abstract protected void onInjectedReceive(Context context, Intent intent);
}
