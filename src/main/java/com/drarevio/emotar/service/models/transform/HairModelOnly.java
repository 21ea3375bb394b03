package com.drarevio.emotar.service.models.transform;

import java.util.Locale;

import rx.functions.Func1;

/**
 * Passes hair model file names: those ending in ".hair", in any case.
 */
public class HairModelOnly implements Func1<String, Boolean> {
  @Override public Boolean call(String name) {
    return name != null && name.toLowerCase(Locale.US).endsWith(".hair");
  }
}
