package com.drarevio.emotar.ui;

/** Posted sticky when the app comes to the foreground (visible) or leaves it. */
public class ApplicationVisibilityChangedEvent {
  public final boolean visible;

  public ApplicationVisibilityChangedEvent(boolean visible) {
    this.visible = visible;
  }
}
