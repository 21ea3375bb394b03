/*
 * Binds AboutScreen.Module by passing its class to the ReflectiveModuleAdapter constructor.
 */
package com.drarevio.emotar.ui.screen;

import com.drarevio.emotar.ReflectiveModuleAdapter;

public final class AboutScreen$Module$$ModuleAdapter extends ReflectiveModuleAdapter<AboutScreen.Module> {
  public AboutScreen$Module$$ModuleAdapter() {
    super(AboutScreen.Module.class);
  }
}
