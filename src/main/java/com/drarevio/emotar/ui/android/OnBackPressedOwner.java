/*
 * Keeps an ordered list of back press listeners; MainActivity asks this owner first, before Flow
 * goes back and before the platform handles the press.
 */
package com.drarevio.emotar.ui.android;

import java.util.ArrayList;
import java.util.List;

/** Offers back presses to its listeners, the last registered first. */
public class OnBackPressedOwner {
  public interface OnBackPressedListener {
    boolean onBackPressed();
  }

  private final List<OnBackPressedListener> mListeners = new ArrayList<OnBackPressedListener>();

  public void register(OnBackPressedListener listener) {
    mListeners.add(listener);
  }

  public void unregister(OnBackPressedListener listener) {
    mListeners.remove(listener);
  }

  public boolean onBackPressed() {
    // The walk starts at the newest listener and stops at the first one that returns true; a
    // listener added twice is asked twice, and unregister removes only its first entry.
    for (int i = mListeners.size() - 1; i >= 0; i--) {
      if (mListeners.get(i).onBackPressed()) {
        return true;
      }
    }
    return false;
  }
}
