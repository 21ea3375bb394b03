/*
 * Runs a full download of one design collection on the IntentService worker thread, given its
 * remote id from startNow. It finds the collection and its bodies in the Parse local datastore,
 * then installs the collection file and each body in turn. After each step, publish writes the
 * installed-body count into the collection, pins it, posts a sticky event and updates one progress
 * notification. At the end, the collection's install state becomes 2 if the collection file and
 * every body are installed, otherwise 1. A final non-ongoing notification follows.
 */
package com.drarevio.emotar.service.models;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.util.ParseUtils;
import com.drarevio.emotar.util.Strings;
import com.parse.ParseException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import mortar.Mortar;

import timber.log.Timber;

/**
 * Downloads one design collection and its bodies from their static links, marks each file that
 * arrived installed and pins it. Progress goes to a notification and, after each step, to a
 * sticky {@link DownloadStateUpdateEvent}.
 */
public class ModelDownloadService extends IntentService {
  /**
   * One fixed id, so every update replaces the same notification instead of adding another.
   */
  public static final int MODEL_DOWNLOAD_NOTIFICATION_ID = 0x4d44;

  static final String EXTRA_COLLECTION_ID = "collection_id";
  private static final String CHANNEL_ID = "model_download";

  /**
   * Filled by Mortar.inject in onCreate; they are null before that.
   */
  @Inject ModelInstaller mInstaller;
  @Inject EventBus mBus;
  @Inject NotificationManager mNotificationManager;

  public ModelDownloadService() {
    super(ModelDownloadService.class.getSimpleName());
  }

  public static void startNow(Context context, String collectionId) {
    final Intent intent = new Intent(context, ModelDownloadService.class);
    intent.putExtra(EXTRA_COLLECTION_ID, collectionId);
    context.startService(intent);
  }

  @Override public void onCreate() {
    super.onCreate();
    // onCreate runs before onHandleIntent, so the fields are injected before any work starts.
    Mortar.inject(getApplication(), this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // On Android O and later, a notification needs a channel; this one is named after the app
      // label and has low importance.
      mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
    }
  }

  @Override protected void onHandleIntent(Intent intent) {
    // A null intent or a blank id is logged and ends the run without any event or notification.
    final String collectionId = intent == null ? null : intent.getStringExtra(EXTRA_COLLECTION_ID);
    if (Strings.isBlank(collectionId)) {
      Timber.w("no collection to download");
      return;
    }

    final DesignCollection collection;
    try {
      // getFirst throws when no record matches, so an unknown id also ends the run silently.
      collection = DesignCollection.getQuery().fromLocalDatastore()
          .whereEqualTo("remoteId", collectionId)
          .getFirst();
    } catch (ParseException e) {
      Timber.w(e, "%s not exist in local", collectionId);
      return;
    }

    List<Body> bodies;
    try {
      bodies = Body.getQuery().fromLocalDatastore()
          .whereEqualTo("designCollection", collection)
          .orderByAscending("serialNumber")
          .find();
    } catch (ParseException e) {
      Timber.w(e, "no body of %s in local", collectionId);
      // A failed body query falls back to an empty list, so steps becomes 1 and only the
      // collection file is downloaded.
      bodies = Collections.emptyList();
    }

    // One step for the collection file, one for each body file.
    final int steps = bodies.size() + 1;
    // For 4 bodies, steps is 5, and done counts from 0 up to 5, one for each attempt, whether it
    // succeeded or not.
    int done = 0;
    boolean allInstalled = false;
    // Downloading, as DownloadView marks it.
    collection.setInstallState(3);
    publish(collection, bodies, steps, done);

    try {
      final File dir = mInstaller.getInstallationDirectory("emoticon");

      boolean collectionInstalled = false;
      try {
        // toBlocking().single() waits for the install and throws if it errors or does not emit
        // exactly one item.
        mInstaller.installDesignCollectionFromRemote(collection, dir).toBlocking().single();
        collectionInstalled = true;
      } catch (Exception e) {
        Timber.w(e, "download collection %s failed", collectionId);
      }
      done++;
      publish(collection, bodies, steps, done);

      for (Body body : bodies) {
        try {
          mInstaller.installBodyFromRemote(body, dir).toBlocking().single();
          // Only a body that downloaded is marked 2 and pinned; a failed body keeps its state and
          // still uses up its step.
          body.setInstallState(2);
          ParseUtils.pinAllSafely(Collections.singletonList(body));
        } catch (Exception e) {
          Timber.w(e, "download body %s failed", body.getRemoteObjectId());
        }
        done++;
        publish(collection, bodies, steps, done);
      }

      // Counts bodies by isInstalled, and requires the collection file to have succeeded too.
      allInstalled = collectionInstalled && countInstalled(bodies) == bodies.size();
    } catch (Exception e) {
      // An error outside the per-item catches, such as getting the directory, leaves allInstalled
      // false.
      Timber.w(e, "download %s failed", collectionId);
    }

    // The final state is pinned and announced even after failures, so subscribers always see the
    // run end.
    collection.setInstallState(allInstalled ? 2 : 1);
    ParseUtils.pinAllSafely(Collections.singletonList(collection));
    mBus.postSticky(new DownloadStateUpdateEvent(collectionId));
    notifyProgress(collection, bodies.size(), steps, done, false);
  }

  /**
   * Counts the installed bodies into the collection, pins it and tells the subscribers.
   */
  private void publish(DesignCollection collection, List<Body> bodies, int steps, int done) {
    // The count is set before pinning so that readers of the pinned record see it.
    collection.setGroupInstalled(countInstalled(bodies));
    ParseUtils.pinAllSafely(Collections.singletonList(collection));
    // Sticky, so a subscriber that registers later still receives the latest state.
    mBus.postSticky(new DownloadStateUpdateEvent(collection.getRemoteObjectId()));
    notifyProgress(collection, bodies.size(), steps, done, true);
  }

  private static int countInstalled(List<Body> bodies) {
    int count = 0;
    for (Body body : bodies) {
      if (body.isInstalled()) {
        count++;
      }
    }
    return count;
  }

  private void notifyProgress(DesignCollection collection, int bodyCount, int steps, int done,
                              boolean ongoing) {
    final Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = new Notification.Builder(this, CHANNEL_ID);
    } else {
      builder = new Notification.Builder(this);
    }

    final String name = collection.getCollectionName();
    // The title falls back to the remote id when the name is blank; the text reads like "3/4"
    // installed bodies.
    builder.setContentTitle(Strings.isBlank(name) ? collection.getRemoteObjectId() : name)
        .setContentText(collection.getGroupInstalled() + "/" + bodyCount)
        .setSmallIcon(ongoing ? android.R.drawable.stat_sys_download
            : android.R.drawable.stat_sys_download_done)
        .setOngoing(ongoing)
        .setOnlyAlertOnce(true);
    // The progress bar is shown only while ongoing; the final notification gets the done icon, has
    // no bar and can be dismissed.
    if (ongoing) {
      // With steps 5 and done 2, the bar shows two fifths and is not indeterminate.
      builder.setProgress(steps, done, false);
    }
    mNotificationManager.notify(MODEL_DOWNLOAD_NOTIFICATION_ID, builder.build());
  }

  /**
   * The download state of the collection with this remote id has changed.
   */
  public static class DownloadStateUpdateEvent {
    /**
     * The remote id of the collection whose state changed.
     */
    public final String collectionId;

    public DownloadStateUpdateEvent(String collectionId) {
      this.collectionId = collectionId;
    }
  }
}
