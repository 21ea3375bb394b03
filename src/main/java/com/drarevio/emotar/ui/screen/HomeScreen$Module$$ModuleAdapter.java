/*
 * Binds HomeScreen.Module by passing its class to the ReflectiveModuleAdapter constructor.
 */
package com.drarevio.emotar.ui.screen;

import com.drarevio.emotar.ReflectiveModuleAdapter;

public final class HomeScreen$Module$$ModuleAdapter extends ReflectiveModuleAdapter<HomeScreen.Module> {
  public HomeScreen$Module$$ModuleAdapter() {
    super(HomeScreen.Module.class);
  }
}
