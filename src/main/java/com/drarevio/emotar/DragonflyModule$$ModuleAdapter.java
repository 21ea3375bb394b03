/*
 * Lets Dagger load DragonflyModule by reading its annotation and provider methods through
 * ReflectiveModuleAdapter.
 */
package com.drarevio.emotar;

public final class DragonflyModule$$ModuleAdapter extends ReflectiveModuleAdapter<DragonflyModule> {
  public DragonflyModule$$ModuleAdapter() {
    super(DragonflyModule.class);
  }
}
