package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.drarevio.emotar.ui.renderer.RenderResources;
import com.drarevio.emotar.ui.screen.RendererPresenter;
import com.drarevio.emotar.util.BitmapStore;
import com.htc.studio.facereconstruction.FaceReconstruction;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import mortar.Mortar;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Shows the avatar drawn by the FaceReconstruction. After enqueueRenderEvent a render thread
 * advances the frames at about 25 per second; while render-bitmap is on, each frame is also drawn
 * into a new bitmap for the BitmapStore.
 */
public class RendererView extends View {
  private static final long FRAME_INTERVAL_MS = 40;
  /** Captured frames are at most this big on their longer side, to keep encoding quick. */
  private static final int MAX_FRAME_SIZE = 240;

  @Inject FaceReconstruction mFaceReconstruction;
  @Inject BitmapStore mBitmapStore;
  @Inject RendererPresenter mPresenter;

  private volatile RenderResources mResources;
  private volatile boolean mExpressionsEnabled;
  private volatile boolean mRenderBitmap;
  private volatile int mFrameIndex;
  private Subscription mRenderSubscription;
  private Bitmap mPreview;
  private Canvas mPreviewCanvas;

  public RendererView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) {
      Mortar.inject(context, this);
    }
  }

  /** Draws these resources from now on, starting the render thread if it is not running. */
  public void enqueueRenderEvent(RenderResources resources) {
    mResources = resources;
    synchronized (this) {
      if (mRenderSubscription == null) {
        mRenderSubscription = Observable.interval(FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS,
            Schedulers.newThread())
            .subscribe(new Action1<Long>() {
              @Override public void call(Long tick) {
                renderFrame();
              }
            }, new Action1<Throwable>() {
              @Override public void call(Throwable e) {
                Timber.w(e, "Render thread stopped.");
              }
            });
      }
    }
  }

  /** With expressions off every frame is the same still pose. */
  public void enableExpressions(boolean enabled) {
    mExpressionsEnabled = enabled;
  }

  public void enableRenderBitmap() {
    mRenderBitmap = true;
  }

  public void disableRenderBitmap() {
    mRenderBitmap = false;
  }

  /** Stops the render thread; the last frame stays on screen. */
  public void onPause() {
    synchronized (this) {
      if (mRenderSubscription != null) {
        mRenderSubscription.unsubscribe();
        mRenderSubscription = null;
      }
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    mPresenter.takeView(this);
  }

  @Override protected void onDetachedFromWindow() {
    mPresenter.dropView(this);
    onPause();
    super.onDetachedFromWindow();
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    mPreview = w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
    mPreviewCanvas = mPreview == null ? null : new Canvas(mPreview);
  }

  /** The frame is laid out on a canvas of the view's own size, not the window's. */
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mPreview != null) {
      drawFrame(mPreviewCanvas, mResources, mFrameIndex);
      canvas.drawBitmap(mPreview, 0, 0, null);
    }
  }

  private void renderFrame() {
    final RenderResources resources = mResources;
    final int frameIndex = mExpressionsEnabled ? mFrameIndex + 1 : mFrameIndex;
    mFrameIndex = frameIndex;
    if (mRenderBitmap) {
      int width = getWidth() > 0 ? getWidth() : MAX_FRAME_SIZE;
      int height = getHeight() > 0 ? getHeight() : MAX_FRAME_SIZE;
      final float scale = Math.min(1f, (float) MAX_FRAME_SIZE / Math.max(width, height));
      width = Math.max(1, Math.round(width * scale));
      height = Math.max(1, Math.round(height * scale));
      Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      drawFrame(new Canvas(frame), resources, frameIndex);
      mBitmapStore.put(frame);
    }
    postInvalidate();
  }

  private void drawFrame(Canvas canvas, RenderResources resources, int frameIndex) {
    if (resources == null || mFaceReconstruction == null) {
      return;
    }
    final String body = resources.body != null
        ? resources.body.model : mFaceReconstruction.getBody();
    mFaceReconstruction.drawFrame(canvas, model(resources.face), model(resources.hair), body,
        frameIndex);
  }

  private static String model(RenderResources.ModelResources resources) {
    return resources == null ? null : resources.model;
  }
}
