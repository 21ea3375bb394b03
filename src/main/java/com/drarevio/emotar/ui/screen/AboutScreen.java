/*
 * Flow screen for the about page, inflated from about_screen, with HomeScreen as its parent. It
 * carries no state, so the parcel gets nothing and the creator builds a new instance. Its scope
 * adds a module onto Main.Module that injects AboutView, whose Presenter, a singleton in this
 * scope, goes back through the MainScope Flow.
 */
package com.drarevio.emotar.ui.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.view.AboutView;

import flow.Flow;
import flow.HasParent;
import flow.Layout;

import javax.inject.Inject;
import javax.inject.Singleton;

import mortar.Blueprint;
import mortar.ViewPresenter;

@Layout(R.layout.about_screen)
public class AboutScreen extends ParcelableScreen implements HasParent<HomeScreen>, Blueprint {
  public static final Parcelable.Creator<AboutScreen> CREATOR = new ScreenCreator<AboutScreen>() {
    @Override protected AboutScreen doCreateFromParcel(Parcel in) {
      return new AboutScreen();
    }

    @Override public AboutScreen[] newArray(int size) {
      return new AboutScreen[size];
    }
  };

  /**
   * Nothing to write; doCreateFromParcel reads nothing in turn.
   */
  @Override protected void doWriteToParcel(Parcel out, int flags) {
  }

  @Override public HomeScreen getParent() {
    // The parent home screen has no avatar selected.
    return new HomeScreen(null);
  }

  @Override public String getMortarScopeName() {
    return AboutScreen.class.getName();
  }

  @Override public Object getDaggerModule() {
    return new Module();
  }

  @dagger.Module(addsTo = Main.Module.class, injects = AboutView.class)
  static class Module {
  }

  @Singleton
  public static class Presenter extends ViewPresenter<AboutView> {
    private final Flow mFlow;

    @Inject Presenter(@MainScope Flow flow) {
      mFlow = flow;
    }

    /** Returns to the screen before. */
    public void goBack() {
      mFlow.goBack();
    }
  }
}
