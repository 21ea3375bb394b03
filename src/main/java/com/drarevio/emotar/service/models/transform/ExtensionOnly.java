package com.drarevio.emotar.service.models.transform;

import java.util.Locale;

import rx.functions.Func1;

/**
 * Passes file names that end in the given extension, in any case.
 */
abstract class ExtensionOnly implements Func1<String, Boolean> {
  private final String mExtension;

  ExtensionOnly(String extension) {
    mExtension = extension;
  }

  @Override public Boolean call(String name) {
    return name != null && name.toLowerCase(Locale.US).endsWith(mExtension);
  }
}
