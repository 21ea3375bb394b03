/*
 * Base for presenters whose load step needs their view.
 */
package com.drarevio.emotar.ui.screen;

import android.os.Bundle;
import android.view.View;

import mortar.ViewPresenter;

/** Loads only while it has a view. */
public abstract class BasePresenter<V extends View> extends ViewPresenter<V> {
  @Override protected void onLoad(Bundle savedInstanceState) {
    super.onLoad(savedInstanceState);
    // Subclasses may use getView() in onLoadSafely without a null check, since it runs only when a
    // view is set.
    if (getView() != null) {
      onLoadSafely(savedInstanceState);
    }
  }

  protected abstract void onLoadSafely(Bundle savedInstanceState);
}
