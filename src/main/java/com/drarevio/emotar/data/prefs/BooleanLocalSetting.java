package com.drarevio.emotar.data.prefs;

import android.content.SharedPreferences;

/**
 * A boolean kept under one key of the given preferences; get() reads false until it is set.
 */
public class BooleanLocalSetting {
  private final SharedPreferences mPreferences;
  private final String mKey;

  public BooleanLocalSetting(SharedPreferences preferences, String key) {
    mPreferences = preferences;
    mKey = key;
  }

  public boolean isSet() {
    return mPreferences.contains(mKey);
  }

  public boolean get() {
    return mPreferences.getBoolean(mKey, false);
  }

  public void set(boolean value) {
    mPreferences.edit().putBoolean(mKey, value).apply();
  }
}
