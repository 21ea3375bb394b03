/*
 * Turns a module class into bindings by reflection. The constructor reads the class's @Module
 * annotation and passes its injects, static injections, overrides, includes and flags to
 * ModuleAdapter. getBindings contributes one MethodBinding for each @Provides method declared on
 * the module. Dagger's linker calls attach on each MethodBinding to resolve the bindings of the
 * method's parameters. get can run only after attach, because it calls each parameter binding and
 * then invokes the method on the module instance.
 */
package com.drarevio.emotar;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Keys;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Set;

import javax.inject.Singleton;

/**
 * Dagger 1.2 loads a module only through a {@code $$ModuleAdapter} class, and this project runs no
 * dagger-compiler: each module's adapter extends this one, which reads the module's annotation
 * and its {@code @Provides} methods by reflection.
 */
public abstract class ReflectiveModuleAdapter<T> extends ModuleAdapter<T> {
  protected ReflectiveModuleAdapter(Class<T> moduleClass) {
    // getAnnotation returns null when the class has no @Module, and the private constructor then
    // throws NullPointerException at module.injects().
    this(moduleClass, moduleClass.getAnnotation(Module.class));
  }

  private ReflectiveModuleAdapter(Class<T> moduleClass, Module module) {
    super(moduleClass, injectableKeys(module.injects()), module.staticInjections(),
        module.overrides(), module.includes(), module.complete(), module.library());
  }

  private static String[] injectableKeys(Class<?>[] injects) {
    String[] keys = new String[injects.length];
    for (int i = 0; i < injects.length; i++) {
      // An interface is keyed by its type. A class gets a members key, which lets the graph fill
      // the fields of instances it did not create, as the services' onCreate methods ask.
      keys[i] = injects[i].isInterface() ? Keys.get(injects[i]) : Keys.getMembersKey(injects[i]);
    }
    return keys;
  }

  @Override public void getBindings(BindingsGroup bindings, T module) {
    // getDeclaredMethods sees only methods declared on the module class itself, not inherited
    // ones, and returns them in no fixed order.
    for (Method method : moduleClass.getDeclaredMethods()) {
      if (method.isAnnotationPresent(Provides.class)) {
        // The key includes the generic return type and the method's annotations, so a qualifier
        // such as @AuthorizedKeys and a type such as Map<String, List<String>> give distinct keys.
        String key = Keys.get(method.getGenericReturnType(), method.getAnnotations(), method);
        bindings.contributeProvidesBinding(key, new MethodBinding<Object>(key, method, module));
      }
    }
  }

  @Override protected T newModule() {
    try {
      // newModule needs a no-argument constructor, which may be private; any failure is rethrown
      // as IllegalArgumentException.
      Constructor<T> constructor = moduleClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot create " + moduleClass, e);
    }
  }

  /** Calls one {@code @Provides} method with the bindings of its parameters. */
  private static final class MethodBinding<T> extends ProvidesBinding<T> {
    private final Method mMethod;
    private final Object mModule;
    private Binding<?>[] mParameters;

    MethodBinding(String key, Method method, Object module) {
      // The binding is a singleton exactly when the method carries @Singleton.
      super(key, method.isAnnotationPresent(Singleton.class), method.getDeclaringClass().getName(),
          method.getName());
      mMethod = method;
      mModule = module;
      // Needed to invoke provider methods that are package-private, as DragonflyModule's are.
      method.setAccessible(true);
      // Marks the binding as library, so the graph does not treat a provider that nothing uses as
      // an error.
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      Type[] types = mMethod.getGenericParameterTypes();
      mParameters = new Binding<?>[types.length];
      for (int i = 0; i < types.length; i++) {
        // Each parameter's own annotations are part of its key, so a parameter such as
        // @GlobalPreferences SharedPreferences requests the qualified binding.
        String key = Keys.get(types[i], mMethod.getParameterAnnotations()[i], mMethod);
        mParameters[i] = linker.requestBinding(key, mMethod,
            mMethod.getDeclaringClass().getClassLoader());
      }
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      // Reporting the parameter bindings lets the graph check them and link them with this one.
      Collections.addAll(getBindings, mParameters);
    }

    @SuppressWarnings("unchecked")
    @Override public T get() {
      // mParameters is null until attach has run. Every call resolves the arguments again and
      // invokes the method; this class does no caching itself.
      Object[] arguments = new Object[mParameters.length];
      for (int i = 0; i < arguments.length; i++) {
        arguments[i] = mParameters[i].get();
      }
      try {
        return (T) mMethod.invoke(mModule, arguments);
      } catch (Exception e) {
        // A failed invocation, including an exception thrown inside the provider, is rethrown as
        // RuntimeException.
        throw new RuntimeException("Cannot call " + mMethod, e);
      }
    }
  }
}
