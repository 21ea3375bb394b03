/*
 * Binds Main.Module by passing its class to the ReflectiveModuleAdapter constructor.
 */
package com.drarevio.emotar.ui.core;

import com.drarevio.emotar.ReflectiveModuleAdapter;

public final class Main$Module$$ModuleAdapter extends ReflectiveModuleAdapter<Main.Module> {
  public Main$Module$$ModuleAdapter() {
    super(Main.Module.class);
  }
}
