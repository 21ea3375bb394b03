/*
 * Drives the share screen by waiting until the inherited files are ready and then handing the
 * current activity to a share action. share and shareToFacebook both go through whenReady, which
 * polls the inherited mIsReady flag every 500 ms for up to 90 s. handleShare logs the share,
 * builds a subject and caption, and dispatches on the target type. For the HTC_PEOPLE target it
 * scans a GIF, and checkCreatorResult feeds the resulting Uri to EmotarCreator. That step either
 * publishes and resets navigation to the home screen, or calls generateNextGif, which loops back
 * into handleShare. mFiles, mIsReady, mEmotarCreator and mFlow come from the base class.
 */
package com.drarevio.emotar.ui.screen;

import android.app.Activity;
import android.app.Application;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;

import com.drarevio.emotar.R;
import com.drarevio.emotar.service.creator.EmotarCreator;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.view.ShareView;
import com.drarevio.emotar.util.BDILogs;
import com.drarevio.emotar.util.BitmapStore;
import com.drarevio.emotar.util.FacebookHelper;
import com.drarevio.emotar.util.Intents;
import com.htc.studio.facereconstruction.FaceReconstruction;
import com.squareup.phrase.Phrase;

import flow.Flow;

import hugo.weaving.DebugLog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class SharePresenter extends ShareScreen.BaseSharePresenter {

    /**
     * The activity is fetched when each step fires, not when share is called. When it returns
     * null, that step is silently skipped.
     */
    final ActivityOwner mActivityOwner;
    private final BDILogs mLogger;

    @Inject public SharePresenter(Application app,
            @MainScope Flow flow,
            @MainScope OnBackPressedOwner onBackPressedOwner,
            FaceReconstruction faceReconstruction,
            @ObjectId String objectId,
            ActivityOwner activityOwner,
            RendererPresenter rendererPresenter,
            BitmapStore bitmaps,
            BDILogs logger,
            EmotarCreator emotarCreator) {
        super(app, flow, onBackPressedOwner, faceReconstruction, objectId,
                rendererPresenter, bitmaps, emotarCreator);
        mActivityOwner = activityOwner;
        mLogger = logger;
    }

    public void share(final Intents.SourceType type, Action0 postAction) {
        whenReady(new Action1<Activity>() {
            @Override
            public void call(Activity activity) {
                // mFiles is read only once the files are ready, so the share sees the finished
                // files rather than the state at call time.
                handleShare(type, activity, mFiles);
            }
        }, postAction);
    }

    /**
     * Posts the MP4 to Facebook through the helper once it is made, as share does for the others.
     */
    public void shareToFacebook(final FacebookHelper helper, Action0 postAction) {
        whenReady(new Action1<Activity>() {
            @Override
            public void call(Activity activity) {
                ShareView view = getView();
                // Only the first entry of mFiles is posted. Nothing happens if there is no view or
                // that entry is null.
                if (view != null && mFiles[0] != null) {
                    helper.postVideo(view.getShareDialogView(), mFiles[0]);
                }
            }
        }, postAction);
    }

    /**
     * When no view is attached, nothing is scheduled, so neither onReady nor postAction ever runs.
     */
    private void whenReady(final Action1<Activity> onReady, Action0 postAction) {
        ShareView view = getView();
        if (view != null) {
            // The processing indicator appears if the files are still pending, or if the creator
            // is enabled even when the files are already ready.
            if (!mIsReady.get() || mEmotarCreator.isEnabled()) {
                view.startFaceProcessing();
            }

            // The timer ticks at 0 ms and then every 500 ms on the io scheduler, and the filter
            // drops ticks until mIsReady is true. For example, if readiness arrives at 1.2 s, the
            // ticks at 0, 0.5 and 1.0 s are dropped and the 1.5 s tick passes.
            Observable.timer(0, 500, TimeUnit.MILLISECONDS, Schedulers.io())
                    .filter(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long aLong) {
                            return mIsReady.get();
                        }
                    })
                    .timeout(90, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnUnsubscribe(postAction)
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.d(e, "Failed to share animation.");
                            unsubscribe();
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Unsubscribing first stops the timer so onReady fires only once.
                            // Because this unsubscribe triggers doOnUnsubscribe synchronously,
                            // postAction runs before onReady.
                            unsubscribe();

                            Activity activity = mActivityOwner.getActivity();
                            if (activity != null) {
                                onReady.call(activity);
                            }
                        }
                    });
        }
    }

    private void generateNextGif() {
        ShareView view = getView();
        if (view != null) {
            autoGenerateGif()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Uri>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.d(e, "Failed to generate gif.");
                            unsubscribe();
                            // Cancelling the creator after a failure ends the generate-and-scan
                            // loop instead of retrying.
                            mEmotarCreator.cancel();
                        }

                        @Override
                        public void onNext(Uri uri) {
                            unsubscribe();
                            if (uri == null) {
                                // A null Uri is still enqueued as a result, so the loop advances
                                // rather than stalling on this GIF.
                                checkCreatorResult(null);
                            } else {
                                Activity activity = mActivityOwner.getActivity();
                                if (activity != null) {
                                    // A new array leaves mFiles unchanged. The HTC_PEOPLE branch
                                    // reads only index 1.
                                    File[] files = new File[2];
                                    files[1] = new File(uri.getPath());
                                    handleShare(Intents.SourceType.HTC_PEOPLE, activity, files);
                                }
                            }
                        }
                    });
        }
    }

    final void handleShare(Intents.SourceType type, Activity currentActivity, File[] files) {
        // The event is logged before dispatch, so it is recorded even if the share intent fails or
        // the scan never completes.
        mLogger.event("ui", "share",
                getSharingEmoticonName(), type.getIntValue());

        String subject = currentActivity.getString(R.string.application_name);
        // The caption template has an app_name placeholder, which is filled with the same
        // application name used as the subject.
        String caption = Phrase.from(currentActivity, R.string.caption)
                .put("app_name", subject)
                .format().toString();
        Timber.d("Start to share with subject: %s, caption: %s", subject, caption);
        switch (type) {
            case WECHAT:
                Intents.share(currentActivity, files, subject,
                        caption, Intents.SourceType.WECHAT);
                break;
            case QQ:
                Intents.share(currentActivity, files, subject,
                        caption, Intents.SourceType.QQ);
                break;
            case GALLERY:
                 Intents.share(currentActivity, files, subject,
                        caption, Intents.SourceType.GALLERY);
                break;
            case HTC_PEOPLE:
                // This branch sends nothing and ignores subject and caption. It scans files[1] as
                // a GIF and hands the scanned Uri to checkCreatorResult, continuing the creator
                // loop.
                Intents.scanAndCallback(currentActivity, files[1], new String[]{"image/gif"},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            @DebugLog
                            public void onScanCompleted(String path, Uri uri) {
                                checkCreatorResult(uri);
                            }
                        });
                break;
            default:
                Intents.share(currentActivity, files, subject,
                        caption, Intents.SourceType.OTHERS);
                break;
        }
    }

    @DebugLog
    private void checkCreatorResult(Uri result) {
        // The result is enqueued before the check, so isReadyToPublish already counts it.
        mEmotarCreator.enqueueResult(result);
        if (mEmotarCreator.isReadyToPublish()) {
            mEmotarCreator.publish();
            resetFlow();
        } else {
            // Each further GIF returns here through the HTC_PEOPLE scan callback. The cycle
            // repeats until the creator reports ready or a generation failure cancels it.
            generateNextGif();
        }
    }

    private void resetFlow() {
        View view = getView();
        if (view != null) {
            // Posting to the view runs the navigation on its UI thread, because this path can be
            // reached from the media scan callback. With no view attached, the flow is not reset.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // resetTo replaces the whole back stack, so the share screen cannot be
                    // returned to with back.
                    mFlow.resetTo(new HomeScreen(null));
                }
            });
        }
    }

}
