/*
 * Describes ModelMetaSyncReceiver.Module to the Dagger 1 runtime. It lists the receiver's members
 * key as its only injection root, has no static injections, includes or overrides, and is marked
 * complete; newModule creates the module instance.
 */
package com.drarevio.emotar.service.models;

import dagger.internal.ModuleAdapter;

public final class ModelMetaSyncReceiver$Module$$ModuleAdapter extends ModuleAdapter<ModelMetaSyncReceiver.Module> {
  private static final String[] INJECTS = { "members/com.drarevio.emotar.service.models.ModelMetaSyncReceiver", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ModelMetaSyncReceiver$Module$$ModuleAdapter() {
    super(ModelMetaSyncReceiver.Module.class, INJECTS, STATIC_INJECTIONS, false /* no overrides */, INCLUDES, true /* complete */, false);
  }

  @Override public ModelMetaSyncReceiver.Module newModule() {
    return new ModelMetaSyncReceiver.Module();
  }
}
