/*
 * A horizontal progress bar listening on the EventBus only while attached to a window. Its maximum
 * is FINISHED's int value, so each posted AnimationCreatingProgress step sets a fraction of the
 * bar, and FINISHED fills it just before hiding.
 */
package com.drarevio.emotar.ui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.drarevio.emotar.util.Animations.AnimationCreatingProgress;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import mortar.Mortar;

/** Follows the animation steps while shown; hides when the work ends. */
public class FaceProgressView extends ProgressBar {
  @Inject EventBus mBus;

  public FaceProgressView(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    setMax(AnimationCreatingProgress.FINISHED.getIntValue());
    if (!isInEditMode()) {
      // Edit mode has no Mortar scope to inject from.
      Mortar.inject(context, this);
    }
  }

  public void show() {
    // Resetting to zero makes each new run start from an empty bar.
    setProgress(0);
    setVisibility(VISIBLE);
  }

  public void hide() {
    setVisibility(GONE);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    mBus.register(this);
  }

  @Override protected void onDetachedFromWindow() {
    mBus.unregister(this);
    super.onDetachedFromWindow();
  }

  /**
   * EventBus calls this on the main thread for every step posted while the view is registered.
   */
  public void onEventMainThread(AnimationCreatingProgress step) {
    setProgress(step.getIntValue());
    if (step == AnimationCreatingProgress.FINISHED) {
      hide();
    }
  }
}
