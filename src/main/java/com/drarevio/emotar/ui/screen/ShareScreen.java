/*
 * Carries one avatar object id through parceling and into a Dagger module, and its presenter turns
 * the rendered avatar into shareable animation files. On load the presenter renders the
 * reconstructed face and hair and fetches captured bitmaps once rendering is queued. It queries
 * the avatar from the local datastore and zips both into one AnimationData, which per-type makers
 * turn into an MP4 and a GIF, or a GIF only when the creator is enabled. Results land in mFiles
 * with mIsReady set. mSubscription holds the shared connection and is cut by goUp or when the
 * makers end, while progress stages are published throughout.
 */
package com.drarevio.emotar.ui.screen;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.rx.OneshotObserver;
import com.drarevio.emotar.service.creator.EmotarCreator;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.misc.FaceProgressView;
import com.drarevio.emotar.ui.misc.ShareDialogView;
import com.drarevio.emotar.ui.renderer.RenderResources;
import com.drarevio.emotar.ui.view.RendererView;
import com.drarevio.emotar.ui.view.ShareView;
import com.drarevio.emotar.util.Animations;
import com.drarevio.emotar.util.Animations.AnimationCreatingProgress;
import com.drarevio.emotar.util.Animations.AnimationType;
import com.drarevio.emotar.util.BitmapStore;
import com.drarevio.emotar.util.Bitmaps;
import com.drarevio.emotar.util.ObjectUtils;
import com.htc.studio.facereconstruction.FaceReconstruction;

import dagger.Provides;

import flow.Flow;
import flow.HasParent;
import flow.Layout;

import hugo.weaving.DebugLog;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Singleton;

import mortar.Blueprint;
import mortar.MortarScope;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import static android.net.Uri.fromFile;
import static rx.util.async.Async.fromCallable;

/**
 * A Flow screen that also acts as its own Mortar blueprint: the object id it holds is both the
 * whole parcelled state and the value its Dagger module provides to the views it injects.
 */
@Layout(R.layout.share_screen)
public class ShareScreen extends ParcelableScreen implements HasParent<HomeScreen>, Blueprint {
  /**
   * Identifies the avatar to load from the local datastore; it is the only field written to the
   * parcel.
   */
  private final String mObjectId;

  /**
   * Rebuilds the screen from the single string written by doWriteToParcel, so reads and writes
   * must stay in matching order.
   */
  public static final Parcelable.Creator<ShareScreen> CREATOR = new ScreenCreator<ShareScreen>() {
    @Override protected ShareScreen doCreateFromParcel(Parcel in) {
      return new ShareScreen(in.readString());
    }

    @Override public ShareScreen[] newArray(int size) {
      return new ShareScreen[size];
    }
  };

  @Override protected void doWriteToParcel(Parcel outWrite, int flags) {
    outWrite.writeString(mObjectId);
  }

  public ShareScreen(String objectId) {
    mObjectId = objectId;
  }

  /**
   * The scope name is derived from the class only and does not include mObjectId.
   */
  @Override public String getMortarScopeName() {
    return ObjectUtils.getClass(this).getName();
  }

  @Override public Object getDaggerModule() {
    return new Module(mObjectId);
  }

  /**
   * Up navigation always targets a HomeScreen built with a null argument.
   */
  @Override public HomeScreen getParent() {
    return new HomeScreen(null);
  }

  /**
   * Holds the shared pipeline for rendering, capturing and encoding; subclasses supply the rest of
   * the presenter.
   */
  public static abstract class BaseSharePresenter extends BasePresenter<ShareView>
      implements OnBackPressedOwner.OnBackPressedListener {
    private final OnBackPressedOwner mOnBackPressedOwner;
    protected final Flow mFlow;
    final Application mApp;
    final BitmapStore mBitmapStore;
    private final FaceReconstruction mFaceReconstruction;
    private final String mObjectId;
    /**
     * Set to true only after the selected maker or makers succeed; it is atomic because an
     * observer on a background thread sets it.
     */
    protected final AtomicBoolean mIsReady;
    /**
     * Slot 0 holds the MP4 and slot 1 the GIF; in GIF-only mode slot 0 is set to null.
     */
    protected final File[] mFiles;
    /**
     * The connection of the replayed aggregate, cut both by goUp and by the makers' finallyDo.
     */
    private Subscription mSubscription;
    private final RendererPresenter mRendererPresenter;
    protected final EmotarCreator mEmotarCreator;

    public BaseSharePresenter(Application app, Flow flow,
        OnBackPressedOwner onBackPressedOwner, FaceReconstruction faceReconstruction,
        String objectId, RendererPresenter rendererPresenter,
        BitmapStore bitmapStore, EmotarCreator emotarCreator) {
      mIsReady = new AtomicBoolean();
      mFiles = new File[2];
      mApp = app;
      mFlow = flow;
      mOnBackPressedOwner = onBackPressedOwner;
      mFaceReconstruction = faceReconstruction;
      mObjectId = objectId;
      mRendererPresenter = rendererPresenter;
      mBitmapStore = bitmapStore;
      mEmotarCreator = emotarCreator;
    }

    /**
     * Registering here and unregistering in onExitScope limits back handling to the lifetime of
     * the scope.
     */
    @Override protected void onEnterScope(MortarScope scope) {
      super.onEnterScope(scope);
      mOnBackPressedOwner.register(this);
    }

    @Override protected void onExitScope() {
      super.onExitScope();
      mOnBackPressedOwner.unregister(this);
    }

    /**
     * When the creator is disabled, both MP4 and GIF are built; when it is enabled, only a GIF is
     * built, followed by candidate setup.
     */
    @Override protected void onLoadSafely(Bundle savedInstanceState) {
      if (!mEmotarCreator.isEnabled()) {
        createAnimationsInBackground();
      } else {
        createOnlyGifInBackground();
      }
    }

    /**
     * Checks run in priority order: no view gives false, a visible face progress consumes the
     * press doing nothing, a visible alert or share dialog is hidden, and otherwise the presenter
     * goes up. Every case except the missing view returns true.
     */
    @Override public boolean onBackPressed() {
      boolean handled = true;
      final ShareView view = getView();
      if (view == null) {
        handled = false;
      } else {
        FaceProgressView faceProgress = view.getFaceProgressView();
        if (faceProgress != null && faceProgress.getVisibility() == View.VISIBLE) {
          // Disable/consume the back button when face reconstruction is in progress.
        } else {
          AlertDialogView alert = view.getAlertDialog();
          if (alert != null && alert.getVisibility() == View.VISIBLE) {
            alert.hide();
          } else {
            ShareDialogView shareDialogView = view.getShareDialogView();
            if (shareDialogView != null && shareDialogView.getVisibility() == View.VISIBLE) {
              shareDialogView.hide();
            } else {
              goUp();
            }
          }
        }
      }
      return handled;
    }

    /**
     * Background work is cancelled before the renderer stops capturing and pauses; with no view
     * attached, only the cancellation happens and no navigation takes place.
     */
    public void goUp() {
      if (mSubscription != null) {
        mSubscription.unsubscribe();
      }
      final ShareView view = getView();
      if (view != null) {
        final RendererView rendererView = view.getRendererView();
        rendererView.disableRenderBitmap();
        rendererView.onPause();
        mFlow.goUp();
      }
    }

    public void clearBitmaps() {
      mBitmapStore.clear();
    }

    /**
     * The work is deferred until subscription and runs on the given scheduler; it queues a render
     * event built from the reconstruction's face and hair, turns on expressions and bitmap
     * capture, and emits one null item that fetch uses as its start signal.
     */
    protected Observable<Void> render(final RendererView rView, Scheduler thread) {
      return fromCallable(new Callable<Void>() {
        @Override public Void call() throws Exception {
          final RenderResources.ModelResources metaHair =
              RenderResources.ModelResources.updateHair(mFaceReconstruction);
          final RenderResources.ModelResources metaFace =
              RenderResources.ModelResources.updateFace(mFaceReconstruction);
          rView.enqueueRenderEvent(new RenderResources(metaFace, metaHair, null));
          rView.enableExpressions(true);
          rView.enableRenderBitmap();
          AnimationCreatingProgress.RENDERING.publish();
          return null;
        }
      }, thread);
    }

    /**
     * skipUntil drops any bitmap arrays that arrive before render emits, so only frames captured
     * after the render event was queued can pass.
     */
    private Observable<Bitmap[]> fetch(Scheduler thread, Observable<Void> condition) {
      return mBitmapStore.fetch(thread)
          .doOnSubscribe(new Action0() {
            @Override public void call() {
              AnimationCreatingProgress.BITMAPS_FETCHING.publish();
            }
          })
          .skipUntil(condition);
    }

    /**
     * Besides loading the avatar, this records it as the renderer presenter's current avatar,
     * which getSharingEmoticonName and the GIF-only path read later.
     */
    private Observable<Avatar> query(Scheduler thread) {
      return fromCallable(new Callable<Avatar>() {
        @Override public Avatar call() throws Exception {
          Avatar currAvatar = Avatar.getQuery().fromLocalDatastore().get(mObjectId);
          mRendererPresenter.setCurrentAvatar(currAvatar);
          return currAvatar;
        }
      }, thread);
    }

    private ConnectableObservable<AnimationData> aggregate(
        Observable<Bitmap[]> fetching, Observable<Avatar> querying) {
      // query emits one avatar, so zip yields at most one AnimationData. replay() lets the MP4
      // and GIF makers share that one fetch and query, and hands its end to a maker that
      // subscribes after connect, as a quick failure may come before.
      return Observable.zip(fetching, querying, new Func2<Bitmap[], Avatar, AnimationData>() {
        @Override public AnimationData call(Bitmap[] bitmaps, Avatar currAvatar) {
          Timber.d("Fetch %d bitmaps for creating animations.", bitmaps.length);
          AnimationCreatingProgress.AGGREGATED.publish();
          return new AnimationData(bitmaps, currAvatar, System.currentTimeMillis());
        }
      }).replay();
    }

    /**
     * Expects an attached view; if the renderer view is missing, nothing starts and mSubscription
     * keeps its previous value.
     */
    protected void createAnimationsInBackground() {
      final ShareView view = getView();
      final RendererView rView = view.getRendererView();
      if (rView != null) {
        final Scheduler backgroundScheduler = Schedulers.newThread();
        final Observable<Bitmap[]> fetching = fetch(backgroundScheduler,
            render(rView, backgroundScheduler));
        final Observable<Avatar> querying = query(Schedulers.io());
        final ConnectableObservable<AnimationData> aggregating = aggregate(fetching, querying);
        final Observable<Uri> mp4Maker = createAnimation(aggregating,
            AnimationType.MP4, false, Schedulers.io());
        final Observable<Uri> gifMaker = createAnimation(aggregating,
            AnimationType.GIF, false, Schedulers.io());
        // Connecting starts the render, fetch and query; the makers built above only run once the
        // zip below subscribes, and the replay covers that delay.
        mSubscription = aggregating.connect();

        // Each maker emits at most one URI, so the zip fires at most once; an error from either
        // maker ends the zip with onError.
        Observable.zip(mp4Maker, gifMaker, new Func2<Uri, Uri, Void>() {
          @Override public Void call(Uri mp4Uri, Uri gifUri) {
            mFiles[0] = new File(mp4Uri.getPath());
            mFiles[1] = new File(gifUri.getPath());
            mIsReady.set(true);
            return null;
          }
        })
            .finallyDo(new Action0() {
              @Override public void call() {
                AnimationCreatingProgress.FINISHED.publish();
                mBitmapStore.clear();
                mSubscription.unsubscribe();
              }
            })
            .subscribe(new OneshotObserver<Void>() {
              @Override public void onError(Throwable e) {
                Timber.d(e, "Failed to create animation.");
              }

              @Override public void onNext(Void result) {
                Timber.d("Ready to share.");
              }
            });
      }
    }

    /**
     * Follows the same setup as createAnimationsInBackground but feeds only the GIF maker.
     */
    protected void createOnlyGifInBackground() {
      final ShareView view = getView();
      final RendererView rView = view.getRendererView();
      if (rView != null) {
        final Scheduler backgroundScheduler = Schedulers.newThread();
        final Observable<Bitmap[]> fetching = fetch(backgroundScheduler,
            render(rView, backgroundScheduler));
        final Observable<Avatar> querying = query(Schedulers.io());
        final ConnectableObservable<AnimationData> aggregating = aggregate(fetching, querying);
        final Observable<Uri> gifMaker = createAnimation(aggregating,
            AnimationType.GIF, false, Schedulers.io());
        mSubscription = aggregating.connect();
        gifMaker.doOnNext(new Action1<Uri>() {
          @Override public void call(Uri uri) {
            // When the creator expects more than one result, candidate bodies are prepared from
            // the avatar that query stored earlier.
            if (!mEmotarCreator.isSingleResult()) {
              mEmotarCreator.setupCandidateBodies(mRendererPresenter.getCurrentAvatar());
            }
            mFiles[0] = null;
            mFiles[1] = new File(uri.getPath());
            mIsReady.set(true);
          }
        })
            .finallyDo(new Action0() {
              @Override public void call() {
                AnimationCreatingProgress.CREATOR_GIF_PRODUCING.publish();
                mBitmapStore.clear();
                mSubscription.unsubscribe();
              }
            })
            .subscribe(new OneshotObserver<Uri>() {
              // A failed first GIF also cancels the creator, so no candidate rounds follow.
              @Override public void onError(Throwable e) {
                Timber.d(e, "Failed to create gif.");
                mEmotarCreator.cancel();
              }

              @Override public void onNext(Uri uri) {
                Timber.d("First gif generated.");
              }
            });
      }
    }

    /**
     * observeOn moves the encoding onto the given scheduler, off the thread that produced the
     * aggregate.
     */
    private Observable<Uri> createAnimation(Observable<AnimationData> aggregating,
        final AnimationType type, final boolean recycle, Scheduler thread) {
      return aggregating.observeOn(thread)
          .map(new Func1<AnimationData, Uri>() {
            @Override public Uri call(AnimationData animationData) {
              Uri uri = null;
              try {
                if (type == AnimationType.MP4) {
                  uri = animationData.avatar.getMP4();
                } else if (type == AnimationType.GIF) {
                  uri = animationData.avatar.getGif();
                }
                // A URI already stored on the avatar is reused without re-encoding; it then
                // publishes whichever finish stage has the larger int value, or the GIF stage when
                // the two values are equal.
                if (uri != null) {
                  if (AnimationCreatingProgress.FINISH_MP4_PRODUCING.getIntValue()
                      > AnimationCreatingProgress.FINISH_GIF_PRODUCING.getIntValue()) {
                    AnimationCreatingProgress.FINISH_MP4_PRODUCING.publish();
                  } else {
                    AnimationCreatingProgress.FINISH_GIF_PRODUCING.publish();
                  }
                  return uri;
                }
                // New files are named after the shared aggregate timestamp, so a timestamp of
                // 12345 yields 12345.mp4 and 12345.gif in the same directory.
                File dir = Animations.getAnimationDirectory(mApp);
                String name = null;
                if (type == AnimationType.MP4) {
                  AnimationCreatingProgress.START_MP4_PRODUCING.publish();
                  name = animationData.timestamp + ".mp4";
                } else if (type == AnimationType.GIF) {
                  AnimationCreatingProgress.START_GIF_PRODUCING.publish();
                  name = animationData.timestamp + ".gif";
                }
                File file = new File(dir, name);
                // The URI is fixed before encoding; the created flag only decides whether the
                // avatar stores it.
                uri = fromFile(file);
                if (type == AnimationType.MP4) {
                  // Resources stay null when the view has detached, and that null is passed to
                  // createMP4 as is.
                  Resources res = null;
                  if (getView() != null) {
                    res = getView().getResources();
                  }
                  final boolean created = Animations.createMP4(
                      file, 10, 5, recycle, res, null, animationData.bitmaps);
                  if (created) {
                    animationData.avatar.setMP4(uri);
                  }
                  AnimationCreatingProgress.FINISH_MP4_PRODUCING.publish();
                } else if (type == AnimationType.GIF) {
                  final boolean created = Animations.createAnimatedGif(
                      file, recycle, null, animationData.bitmaps);
                  if (created) {
                    animationData.avatar.setGif(uri);
                  }
                  AnimationCreatingProgress.FINISH_GIF_PRODUCING.publish();
                }
                // pin() runs after every newly written file, but not on the reuse path above.
                animationData.avatar.pin();
              } catch (Exception e) {
                throw new RuntimeException(e);
              } finally {
                // Both callers pass false, so the shared bitmaps stay usable by the other maker
                // that reads the same AnimationData.
                if (recycle) {
                  for (Bitmap bitmap : animationData.bitmaps) {
                    Bitmaps.recycleQuietly(bitmap);
                  }
                }
              }
              return uri;
            }
          });
    }

    /**
     * Going through query also updates the renderer presenter's current avatar as a side effect.
     */
    public Observable<Uri> getSnapShotFile() {
      return query(Schedulers.io())
          .map(new Func1<Avatar, Uri>() {
            @Override public Uri call(Avatar avatar) {
              return avatar.getSnapShotFile();
            }
          });
    }

    /**
     * Returns null when there is no current avatar or the avatar has no body.
     */
    protected final String getSharingEmoticonName() {
      final Avatar currAvatar = mRendererPresenter.getCurrentAvatar();
      return (currAvatar == null || currAvatar.getBody() == null)
          ? null : currAvatar.getBody().getRepresentName();
    }

    /**
     * One aggregated snapshot of frames and avatar; its timestamp gives the MP4 and GIF files of
     * one run a common name stem.
     */
    static class AnimationData {
      final Bitmap[] bitmaps;
      final Avatar avatar;
      final long timestamp;

      AnimationData(Bitmap[] bitmaps, Avatar avatar, long timestamp) {
        this.bitmaps = bitmaps;
        this.avatar = avatar;
        this.timestamp = timestamp;
      }
    }

    /**
     * getNextBody is called when this method runs, not at subscribe time. The model switch, frame
     * capture and restore all block the subscribing thread, and the 90-second timeout ends the
     * stream with an error if no URI arrives in time.
     */
    public Observable<Uri> autoGenerateGif() {
      return Observable.just(mEmotarCreator.getNextBody())
          .doOnNext(new Action1<Body>() {
            @Override @DebugLog
                public void call(Body candidate) {
              if (candidate != null) {
                mRendererPresenter.changeEmoticonModel(candidate)
                    .toBlocking()
                    .single();
              }
            }
          })
          .map(new Func1<Body, Uri>() {
            @Override
            public Uri call(Body body) {
              Uri uri = null;
              // A null body means no candidate remains, and it produces a null URI instead of an
              // error.
              if (body == null) {
                Timber.d("Create null gif due to no rendering candidate");
                return uri;
              }
              // Requires getView() to be non-null at this point; only a missing renderer view is
              // reported explicitly.
              final RendererView rView = getView().getRendererView();
              if (rView == null) {
                throw new IllegalStateException("gif generation failed due to renderer view detached");
              }
              final Scheduler scheduler = Schedulers.newThread();
              // Uses the same start signal as fetch, but skips the BITMAPS_FETCHING progress
              // stage.
              Bitmap[] bitmaps = mBitmapStore.fetch(scheduler)
                  .skipUntil(render(rView, scheduler))
                  .toBlocking()
                  .single();

              // Restore the original body once the bitmaps are fetched.
              Timber.d("change original body back");
              // The original body is restored after the frames are fetched, so the renderer
              // returns to it before encoding starts.
              Body original = mEmotarCreator.getOriginalBody();
              if (original != null) {
                mRendererPresenter.changeEmoticonModel(original)
                    .toBlocking()
                    .single();
              }
              try {
                File dir = Animations.getAnimationDirectory(mApp);
                String name = System.currentTimeMillis() + ".gif";
                File file = new File(dir, name);
                // The URI is returned only when the GIF was written; a failure is logged and
                // gives a null URI, as an empty candidate slot does.
                final boolean created = Animations.createAnimatedGif(file, bitmaps);
                if (created) {
                  Timber.d("Create gif success");
                  uri = fromFile(file);
                }
              } catch (Exception e) {
                Timber.d(e, "Create gif failed due to %s");
              } finally {
                // The bitmap store is cleared and progress is published whether or not the GIF was
                // written.
                mBitmapStore.clear();
                AnimationCreatingProgress.CREATOR_GIF_PRODUCING.publish();
              }

              return uri;
            }
          })
          .timeout(90, TimeUnit.SECONDS);
    }
  }

  /**
   * An incomplete module added onto Main.Module that supplies the object id to the share views
   * listed in injects.
   */
  @dagger.Module(
      addsTo = Main.Module.class,
      complete = false,
      injects = {
          ShareView.class,
          RendererView.class,
          FaceProgressView.class,
          ShareDialogView.class
      }
  )
  static class Module {
    private final String mObjectId;

    Module(String objectId) {
      mObjectId = objectId;
    }

    // Provided as a singleton within this screen's object graph, so every injected view receives
    // the same id.
    @ObjectId @Provides @Singleton String provideObjectId() {
      return mObjectId;
    }
  }
}
