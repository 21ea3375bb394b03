package com.drarevio.emotar.data.prefs;

import android.content.SharedPreferences;

/**
 * An int kept under one key of the given preferences; get() reads the default until it is set.
 */
public class IntLocalSetting {
  private final SharedPreferences mPreferences;
  private final String mKey;
  private final int mDefaultValue;

  public IntLocalSetting(SharedPreferences preferences, String key, int defaultValue) {
    mPreferences = preferences;
    mKey = key;
    mDefaultValue = defaultValue;
  }

  public boolean isSet() {
    return mPreferences.contains(mKey);
  }

  public int get() {
    return mPreferences.getInt(mKey, mDefaultValue);
  }

  public void set(int value) {
    mPreferences.edit().putInt(mKey, value).apply();
  }
}
