package com.drarevio.emotar.ui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A dialog drawn as a view over the screen, shown and hidden in place. */
public class AlertDialogView extends FrameLayout {
  public AlertDialogView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  public void hide() {
    setVisibility(GONE);
  }
}
