/*
 * Lets the Dagger 1 graph create ModelMetaSyncReceiver and fill its injected fields. attach looks
 * up the EventBus binding, the AlarmManager binding and the ScopedReceiver members binding.
 * injectMembers assigns the two fields before injecting the superclass's own fields. The false
 * flag means the binding is not a singleton, so each get yields a new receiver.
 */
package com.drarevio.emotar.service.models;

import android.app.AlarmManager;

import com.drarevio.emotar.service.ScopedReceiver;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class ModelMetaSyncReceiver$$InjectAdapter extends Binding<ModelMetaSyncReceiver> implements MembersInjector<ModelMetaSyncReceiver>, Provider<ModelMetaSyncReceiver> {
  private Binding<EventBus> mBus;
  private Binding<AlarmManager> mAlarmManager;
  private Binding<ScopedReceiver> supertype;

  public ModelMetaSyncReceiver$$InjectAdapter() {
    super("com.drarevio.emotar.service.models.ModelMetaSyncReceiver", "members/com.drarevio.emotar.service.models.ModelMetaSyncReceiver", false, ModelMetaSyncReceiver.class);
  }

  @Override public void attach(Linker linker) {
    mBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ModelMetaSyncReceiver.class, getClass().getClassLoader());
    mAlarmManager = (Binding<AlarmManager>) linker.requestBinding("android.app.AlarmManager", ModelMetaSyncReceiver.class, getClass().getClassLoader());
    supertype = (Binding<ScopedReceiver>) linker.requestBinding("members/com.drarevio.emotar.service.ScopedReceiver", ModelMetaSyncReceiver.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are field injections, since the receiver is built with its no-argument
    // constructor, so nothing goes into the constructor set.
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mAlarmManager);
    injectMembersBindings.add(supertype);
  }

  @Override public ModelMetaSyncReceiver get() {
    ModelMetaSyncReceiver result = new ModelMetaSyncReceiver();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ModelMetaSyncReceiver object) {
    // Fields are assigned directly, which needs them to be non-private and reachable from this
    // package.
    object.mBus = mBus.get();
    object.mAlarmManager = mAlarmManager.get();
    supertype.injectMembers(object);
  }
}
