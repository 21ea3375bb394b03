package com.drarevio.emotar.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Collects the frames the renderer captures, up to FRAME_COUNT. The store owns what it is given:
 * frames it does not keep are recycled at once, kept ones on clear().
 */
@Singleton
public class BitmapStore {
  public static final int FRAME_COUNT = 8;

  private final List<Bitmap> mFrames = new ArrayList<Bitmap>(FRAME_COUNT);

  @Inject public BitmapStore() {
  }

  public void put(Bitmap frame) {
    if (frame == null) {
      return;
    }
    synchronized (mFrames) {
      if (mFrames.size() < FRAME_COUNT) {
        mFrames.add(frame);
        mFrames.notifyAll();
        return;
      }
    }
    Bitmaps.recycleQuietly(frame);
  }

  /**
   * On subscribe, on the given scheduler: clears the store, waits for FRAME_COUNT new frames and
   * emits them once. They stay held (and owned) by the store until clear(). Unsubscribing ends the
   * wait without an emission.
   */
  public Observable<Bitmap[]> fetch(Scheduler scheduler) {
    return Observable.create(new Observable.OnSubscribe<Bitmap[]>() {
      @Override public void call(Subscriber<? super Bitmap[]> subscriber) {
        subscriber.add(Subscriptions.create(new Action0() {
          @Override public void call() {
            synchronized (mFrames) {
              mFrames.notifyAll();
            }
          }
        }));
        clear();
        Bitmap[] frames;
        synchronized (mFrames) {
          while (mFrames.size() < FRAME_COUNT && !subscriber.isUnsubscribed()) {
            try {
              mFrames.wait();
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
              subscriber.onError(e);
              return;
            }
          }
          if (subscriber.isUnsubscribed()) {
            return;
          }
          frames = mFrames.toArray(new Bitmap[FRAME_COUNT]);
        }
        subscriber.onNext(frames);
        subscriber.onCompleted();
      }
    }).subscribeOn(scheduler);
  }

  /** Drops and recycles the held frames. */
  public void clear() {
    List<Bitmap> dropped;
    synchronized (mFrames) {
      dropped = new ArrayList<Bitmap>(mFrames);
      mFrames.clear();
    }
    for (Bitmap frame : dropped) {
      Bitmaps.recycleQuietly(frame);
    }
  }
}
