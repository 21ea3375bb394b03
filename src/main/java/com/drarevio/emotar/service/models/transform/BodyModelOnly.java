package com.drarevio.emotar.service.models.transform;

import java.util.Locale;

import rx.functions.Func1;

/**
 * Passes body model file names: those ending in ".emt", in any case.
 */
public class BodyModelOnly implements Func1<String, Boolean> {
  @Override public Boolean call(String name) {
    return name != null && name.toLowerCase(Locale.US).endsWith(".emt");
  }
}
