package com.drarevio.emotar.service.models.transform;

import java.io.File;

import rx.functions.Func1;

/**
 * Passes a file name when no file of that name is in the directory yet, or any name when forced.
 */
public class NonExistentFileOnly implements Func1<String, Boolean> {
  private final String mDirPath;
  private final boolean mForce;

  public NonExistentFileOnly(String dirPath, boolean force) {
    mDirPath = dirPath;
    mForce = force;
  }

  @Override public Boolean call(String name) {
    return name != null && (mForce || !new File(mDirPath, name).exists());
  }
}
