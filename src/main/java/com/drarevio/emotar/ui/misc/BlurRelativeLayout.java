package com.drarevio.emotar.ui.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that dims what it covers, the more the larger its blur radius; the animators
 * set the radius through setBlurRadius(int).
 */
public class BlurRelativeLayout extends RelativeLayout {
  private static final int MAX_DIM = 200;

  private int mBlurRadius;

  public BlurRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setWillNotDraw(false);
  }

  public int getBlurRadius() {
    return mBlurRadius;
  }

  public void setBlurRadius(int blurRadius) {
    mBlurRadius = blurRadius;
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    int dim = Math.min(MAX_DIM, mBlurRadius * MAX_DIM / 25);
    canvas.drawColor(Color.argb(Math.max(0, dim), 0, 0, 0));
    super.onDraw(canvas);
  }
}
