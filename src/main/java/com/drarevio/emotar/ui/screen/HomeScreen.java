/*
 * Flow screen parceled by its object id alone: doWriteToParcel writes it and the creator reads it
 * back with readString, so both sides must stay in step. Its scope module adds to Main.Module and
 * injects HomeView and DownloadView. The scope name is the class name, so every HomeScreen has the
 * same scope name whatever its id.
 */
package com.drarevio.emotar.ui.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.view.DownloadView;
import com.drarevio.emotar.ui.view.HomeView;

import flow.Layout;

import mortar.Blueprint;

/** The first screen: the stored avatars, the downloadable collections and the download dialog. */
@Layout(R.layout.home_screen)
public class HomeScreen extends ParcelableScreen implements Blueprint {
  private final String mObjectId;

  public static final Parcelable.Creator<HomeScreen> CREATOR = new ScreenCreator<HomeScreen>() {
    @Override protected HomeScreen doCreateFromParcel(Parcel in) {
      // A null id written with writeString comes back as null here.
      return new HomeScreen(in.readString());
    }

    @Override public HomeScreen[] newArray(int size) {
      return new HomeScreen[size];
    }
  };

  /** objectId: the avatar shown, or null. */
  public HomeScreen(String objectId) {
    mObjectId = objectId;
  }

  @Override protected void doWriteToParcel(Parcel out, int flags) {
    out.writeString(mObjectId);
  }

  @Override public String getMortarScopeName() {
    return HomeScreen.class.getName();
  }

  @Override public Object getDaggerModule() {
    return new Module();
  }

  @dagger.Module(addsTo = Main.Module.class, injects = {HomeView.class, DownloadView.class})
  static class Module {
  }
}
