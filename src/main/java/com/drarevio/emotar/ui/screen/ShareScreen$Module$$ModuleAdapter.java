/*
 * Binds ShareScreen.Module by passing its class to the ReflectiveModuleAdapter constructor.
 */
package com.drarevio.emotar.ui.screen;

import com.drarevio.emotar.ReflectiveModuleAdapter;

public final class ShareScreen$Module$$ModuleAdapter extends ReflectiveModuleAdapter<ShareScreen.Module> {
  public ShareScreen$Module$$ModuleAdapter() {
    super(ShareScreen.Module.class);
  }
}
