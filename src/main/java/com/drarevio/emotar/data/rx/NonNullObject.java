package com.drarevio.emotar.data.rx;

import javax.inject.Inject;

import rx.functions.Func1;

/**
 * Filter that passes every non-null item.
 */
public class NonNullObject implements Func1<Object, Boolean> {
  @Inject public NonNullObject() {
  }

  @Override public Boolean call(Object o) {
    return o != null;
  }
}
