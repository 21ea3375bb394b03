package com.drarevio.emotar.service.models.transform;

import java.util.Locale;

import rx.functions.Func1;

/**
 * Passes design collection file names: those ending in ".info", in any case.
 */
public class DesignCollectionOnly implements Func1<String, Boolean> {
  @Override public Boolean call(String name) {
    return name != null && name.toLowerCase(Locale.US).endsWith(".info");
  }
}
