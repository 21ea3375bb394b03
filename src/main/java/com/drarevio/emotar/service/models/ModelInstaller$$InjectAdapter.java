/*
 * Supplies ModelInstaller instances to the Dagger 1 object graph. attach looks up one binding per
 * constructor argument plus the BasicInstaller members binding, and getDependencies reports them
 * so the graph can check and link them. get builds the object and then fills its inherited
 * injected fields. attach has to run before get or injectMembers, since both read the bindings it
 * stores.
 */
package com.drarevio.emotar.service.models;

import android.app.Application;
import android.content.res.AssetManager;

import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.data.rx.NonBlankString;
import com.drarevio.emotar.data.rx.NonNullObject;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ModelInstaller$$InjectAdapter extends Binding<ModelInstaller> implements MembersInjector<ModelInstaller>, Provider<ModelInstaller> {
  private Binding<Application> app;
  private Binding<AssetManager> assetManager;
  private Binding<BooleanLocalSetting> useExternalStorage;
  private Binding<NonBlankString> nonBlankString;
  private Binding<NonNullObject> nonNullObject;
  private Binding<BasicInstaller> supertype;

  public ModelInstaller$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching @Singleton on ModelInstaller, so
    // the graph keeps one instance; the second key is the members-only key used when just fields
    // are injected.
    super("com.drarevio.emotar.service.models.ModelInstaller", "members/com.drarevio.emotar.service.models.ModelInstaller", true, ModelInstaller.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    app = (Binding<Application>) linker.requestBinding("android.app.Application", ModelInstaller.class, getClass().getClassLoader());
    assetManager = (Binding<AssetManager>) linker.requestBinding("android.content.res.AssetManager", ModelInstaller.class, getClass().getClassLoader());
    // The key carries the UseExternalStorage qualifier, so only a BooleanLocalSetting bound under
    // that qualifier satisfies it, not an unqualified one.
    useExternalStorage = (Binding<BooleanLocalSetting>) linker.requestBinding("@com.drarevio.emotar.service.models.UseExternalStorage()/com.drarevio.emotar.data.prefs.BooleanLocalSetting", ModelInstaller.class, getClass().getClassLoader());
    nonBlankString = (Binding<NonBlankString>) linker.requestBinding("com.drarevio.emotar.data.rx.NonBlankString", ModelInstaller.class, getClass().getClassLoader());
    nonNullObject = (Binding<NonNullObject>) linker.requestBinding("com.drarevio.emotar.data.rx.NonNullObject", ModelInstaller.class, getClass().getClassLoader());
    // Asked for by its members key, so this binding injects BasicInstaller's fields on an existing
    // object rather than providing a new BasicInstaller.
    supertype = (Binding<BasicInstaller>) linker.requestBinding("members/com.drarevio.emotar.service.models.BasicInstaller", ModelInstaller.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(app);
    getBindings.add(assetManager);
    getBindings.add(useExternalStorage);
    getBindings.add(nonBlankString);
    getBindings.add(nonNullObject);
    // Constructor inputs go into the first set and the superclass members binding into the second,
    // mirroring how get and injectMembers use them.
    injectMembersBindings.add(supertype);
  }

  @Override public ModelInstaller get() {
    ModelInstaller result = new ModelInstaller(app.get(), assetManager.get(), useExternalStorage.get(), nonBlankString.get(), nonNullObject.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ModelInstaller object) {
    supertype.injectMembers(object);
  }
}
