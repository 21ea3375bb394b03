package com.drarevio.emotar.ui.screen;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.ui.view.RendererView;
import com.htc.studio.facereconstruction.FaceReconstruction;

import javax.inject.Inject;
import javax.inject.Singleton;

import mortar.ViewPresenter;

import rx.Observable;
import rx.Subscriber;

/**
 * Keeps the avatar being shown and which body the renderer draws.
 */
@Singleton
public class RendererPresenter extends ViewPresenter<RendererView> {
  private final FaceReconstruction mFaceReconstruction;
  private volatile Avatar mCurrentAvatar;

  @Inject public RendererPresenter(FaceReconstruction faceReconstruction) {
    mFaceReconstruction = faceReconstruction;
  }

  public void setCurrentAvatar(Avatar avatar) {
    mCurrentAvatar = avatar;
    loadBody(avatar == null ? null : avatar.getBody());
  }

  public Avatar getCurrentAvatar() {
    return mCurrentAvatar;
  }

  /** On subscribe, switches the drawn body, then emits it once and completes. */
  public Observable<Body> changeEmoticonModel(final Body body) {
    return Observable.create(new Observable.OnSubscribe<Body>() {
      @Override public void call(Subscriber<? super Body> subscriber) {
        loadBody(body);
        subscriber.onNext(body);
        subscriber.onCompleted();
      }
    });
  }

  private void loadBody(Body body) {
    String name = null;
    if (body != null) {
      // An unfetched pointer has no name yet.
      name = body.isDataAvailable() ? body.getRepresentName() : body.getObjectId();
    }
    mFaceReconstruction.loadBody(name);
  }
}
