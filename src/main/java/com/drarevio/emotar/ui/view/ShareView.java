/*
 * Injected from its Mortar scope; once inflated, it binds its children, shows only the share
 * buttons that apply, and hands itself to SharePresenter, dropping itself from the presenter on
 * detach. The WeChat and QQ buttons show only when those apps are installed, the creator button
 * only while EmotarCreator is enabled, and the Facebook button only while it is not. Every share
 * button passes its source type, or the Facebook helper, to the presenter together with
 * mHideProgress as the action that hides the progress.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.service.creator.EmotarCreator;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.misc.FaceProgressView;
import com.drarevio.emotar.ui.misc.ShareDialogView;
import com.drarevio.emotar.ui.screen.SharePresenter;
import com.drarevio.emotar.util.Applications;
import com.drarevio.emotar.util.FacebookHelper;
import com.drarevio.emotar.util.Intents;

import javax.inject.Inject;

import mortar.Mortar;

import rx.functions.Action0;

/**
 * The share screen: the renderer, the progress while animations are made, and one button per
 * share target.
 */
public class ShareView extends RelativeLayout {
  @Inject SharePresenter mPresenter;
  @Inject EmotarCreator mEmotarCreator;
  @Inject FacebookHelper mFacebookHelper;

  @InjectView(R.id.renderer_view) RendererView mRendererView;
  @InjectView(R.id.face_progress) FaceProgressView mFaceProgressView;
  @InjectView(R.id.alert_dialog) AlertDialogView mAlertDialog;
  @InjectView(R.id.share_dialog) ShareDialogView mShareDialogView;
  @InjectView(R.id.share_wechat) View mWeChatButton;
  @InjectView(R.id.share_qq) View mQQButton;
  @InjectView(R.id.share_creator) View mCreatorButton;
  @InjectView(R.id.share_facebook) View mFacebookButton;

  public ShareView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) {
      Mortar.inject(context, this);
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.inject(this);
    PackageManager pm = getContext().getPackageManager();
    mWeChatButton.setVisibility(Applications.isWeChatInstalled(pm) ? VISIBLE : GONE);
    mQQButton.setVisibility(Applications.isQQInstalled(pm) ? VISIBLE : GONE);
    mCreatorButton.setVisibility(mEmotarCreator.isEnabled() ? VISIBLE : GONE);
    // The creator makes no MP4, so it has no Facebook post.
    mFacebookButton.setVisibility(mEmotarCreator.isEnabled() ? GONE : VISIBLE);
    // takeView comes last, after every child is bound and its visibility set, so the presenter
    // gets a complete view.
    mPresenter.takeView(this);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // After this, the presenter no longer holds this view.
    mPresenter.dropView(this);
  }

  /**
   * These accessors let the presenter drive the child views.
   */
  public RendererView getRendererView() {
    return mRendererView;
  }

  public FaceProgressView getFaceProgressView() {
    return mFaceProgressView;
  }

  public AlertDialogView getAlertDialog() {
    return mAlertDialog;
  }

  public ShareDialogView getShareDialogView() {
    return mShareDialogView;
  }

  public void startFaceProcessing() {
    // The bar is reset to zero; FaceProgressView hides itself when FINISHED arrives.
    mFaceProgressView.show();
  }

  @OnClick(R.id.share_wechat) void shareToWeChat() {
    share(Intents.SourceType.WECHAT);
  }

  @OnClick(R.id.share_qq) void shareToQQ() {
    share(Intents.SourceType.QQ);
  }

  /**
   * The gallery and others buttons are always shown; onFinishInflate leaves their visibility as
   * inflated.
   */
  @OnClick(R.id.share_gallery) void shareToGallery() {
    share(Intents.SourceType.GALLERY);
  }

  @OnClick(R.id.share_others) void shareToOthers() {
    share(Intents.SourceType.OTHERS);
  }

  @OnClick(R.id.share_creator) void shareToCreator() {
    share(Intents.SourceType.HTC_PEOPLE);
  }

  @OnClick(R.id.share_facebook) void shareToFacebook() {
    mPresenter.shareToFacebook(mFacebookHelper, mHideProgress);
  }

  private void share(Intents.SourceType type) {
    mPresenter.share(type, mHideProgress);
  }

  /**
   * One field, so every share passes the same action.
   */
  private final Action0 mHideProgress = new Action0() {
    @Override public void call() {
      // The creator keeps the progress up while it makes its remaining GIFs.
      if (!mEmotarCreator.isEnabled()) {
        mFaceProgressView.hide();
      }
    }
  };
}
