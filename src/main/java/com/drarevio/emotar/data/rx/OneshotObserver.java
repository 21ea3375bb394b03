package com.drarevio.emotar.data.rx;

import rx.Subscriber;

/**
 * A subscriber for a single run: it unsubscribes itself on completion. Subclasses supply onNext
 * and onError.
 */
public abstract class OneshotObserver<T> extends Subscriber<T> {
  @Override public void onCompleted() {
    unsubscribe();
  }
}
