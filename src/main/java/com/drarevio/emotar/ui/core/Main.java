/*
 * Gives MainActivity its Mortar scope: the scope name keys the child scope, and the Dagger module
 * extends DragonflyModule with a singleton Flow and OnBackPressedOwner, both qualified by
 * MainScope. Flow's listener looks up the Activity through ActivityOwner at every move, so the
 * Flow held in this scope keeps working across a re-created Activity.
 */
package com.drarevio.emotar.ui.core;

import android.app.Activity;

import com.drarevio.emotar.DragonflyModule;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.screen.HomeScreen;

import dagger.Provides;

import flow.Backstack;
import flow.Flow;

import javax.inject.Singleton;

import mortar.Blueprint;

/** The launcher Activity's blueprint: its Flow and its back press owner. */
public class Main implements Blueprint {
  @Override public String getMortarScopeName() {
    return Main.class.getName();
  }

  @Override public Object getDaggerModule() {
    return new Module();
  }

  @dagger.Module(addsTo = DragonflyModule.class, injects = MainActivity.class, library = true)
  public static class Module {
    @Provides @MainScope @Singleton OnBackPressedOwner provideOnBackPressedOwner() {
      return new OnBackPressedOwner();
    }

    /** Starts on the home screen; each move is shown by the Activity that is alive then. */
    @Provides @MainScope @Singleton Flow provideFlow(final ActivityOwner activityOwner) {
      return new Flow(Backstack.single(new HomeScreen(null)), new Flow.Listener() {
        @Override public void go(Backstack backstack, Flow.Direction direction,
            Flow.Callback callback) {
          Activity activity = activityOwner.getActivity();
          if (activity instanceof Flow.Listener) {
            ((Flow.Listener) activity).go(backstack, direction, callback);
          } else {
            // With no Activity attached, the move is still completed so the transition finishes;
            // the next MainActivity shows the backstack's current screen from onCreate.
            callback.onComplete();
          }
        }
      });
    }
  }
}
