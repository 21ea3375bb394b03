package com.drarevio.emotar.ui.android;

import android.app.Activity;

/** Points at the launcher Activity while it lives. */
public class ActivityOwner {
  private Activity mActivity;

  public void takeActivity(Activity activity) {
    mActivity = activity;
  }

  public void dropActivity(Activity activity) {
    if (mActivity == activity) {
      mActivity = null;
    }
  }

  public Activity getActivity() {
    return mActivity;
  }
}
