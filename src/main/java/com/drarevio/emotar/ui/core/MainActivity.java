/*
 * Joins or creates the Main child of the application scope, injects itself from it and registers
 * with ActivityOwner so Flow's listener can reach it. Flow moves arrive through go, which swaps
 * the container's only view for one inflated in a fresh child scope of the screen's blueprint.
 * Back presses go to OnBackPressedOwner, then to Flow, then to the platform. Resume and pause post
 * sticky visibility events, and the activity scope is torn down only when the Activity finishes,
 * so a configuration change keeps the Flow and its backstack.
 */
package com.drarevio.emotar.ui.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.drarevio.emotar.service.creator.EmotarCreator;
import com.drarevio.emotar.ui.ApplicationVisibilityChangedEvent;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.screen.AboutScreen;

import de.greenrobot.event.EventBus;

import flow.Backstack;
import flow.Flow;
import flow.Layouts;

import javax.inject.Inject;

import mortar.Blueprint;
import mortar.Mortar;
import mortar.MortarScope;

/** The launcher: shows Flow's current screen, each in its own child scope. */
public class MainActivity extends Activity implements Flow.Listener {
  @Inject @MainScope Flow mFlow;
  @Inject @MainScope OnBackPressedOwner mOnBackPressedOwner;
  @Inject ActivityOwner mActivityOwner;
  @Inject EmotarCreator mEmotarCreator;
  @Inject EventBus mBus;

  private MortarScope mActivityScope;
  private MortarScope mScreenScope;
  private FrameLayout mContainer;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requireChild returns the surviving Main scope after a re-creation, so the injected Flow
    // still holds its backstack.
    mActivityScope = Mortar.getScope(getApplication()).requireChild(new Main());
    mActivityScope.getObjectGraph().inject(this);
    mActivityOwner.takeActivity(this);
    // A fresh launch starts a new creator session; a re-created Activity keeps the running one.
    if (savedInstanceState == null) {
      mEmotarCreator.reset();
    }
    mEmotarCreator.checkCaller(this);

    mContainer = new FrameLayout(this);
    setContentView(mContainer);
    showScreen(mFlow.getBackstack().current().getScreen());
  }

  @Override public Object getSystemService(String name) {
    // Views inflated with this context find the activity scope here; until onCreate sets it, the
    // platform answers.
    if (Mortar.isScopeSystemService(name) && mActivityScope != null) {
      return mActivityScope;
    }
    return super.getSystemService(name);
  }

  @Override public void go(Backstack backstack, Flow.Direction direction, Flow.Callback callback) {
    showScreen(backstack.current().getScreen());
    callback.onComplete();
  }

  private void showScreen(Object screen) {
    mContainer.removeAllViews();
    if (mScreenScope != null) {
      // The old scope goes first, so a screen of the same class gets a new scope instead of the
      // old one with the same name.
      mActivityScope.destroyChild(mScreenScope);
    }
    // Every screen on the backstack must be a Blueprint, or this cast throws.
    mScreenScope = mActivityScope.requireChild((Blueprint) screen);
    Context context = mScreenScope.createContext(this);
    mContainer.addView(Layouts.createView(context, screen));
  }

  /** The home screen's About button. */
  public void openAbout(View view) {
    mFlow.goTo(new AboutScreen());
  }

  @Override public void onBackPressed() {
    if (!mOnBackPressedOwner.onBackPressed() && !mFlow.goBack()) {
      super.onBackPressed();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    mBus.postSticky(new ApplicationVisibilityChangedEvent(true));
  }

  @Override protected void onPause() {
    mBus.postSticky(new ApplicationVisibilityChangedEvent(false));
    super.onPause();
  }

  @Override protected void onDestroy() {
    mContainer.removeAllViews();
    mActivityOwner.dropActivity(this);
    // Only a finishing Activity destroys the Main scope.
    if (isFinishing()) {
      Mortar.getScope(getApplication()).destroyChild(mActivityScope);
    }
    super.onDestroy();
  }
}
