/*
 * Lets Dagger load DataModule, reading its annotation and providers by reflection.
 */
package com.drarevio.emotar.data;

import com.drarevio.emotar.ReflectiveModuleAdapter;

public final class DataModule$$ModuleAdapter extends ReflectiveModuleAdapter<DataModule> {
  public DataModule$$ModuleAdapter() {
    super(DataModule.class);
  }
}
