/*
 * Refreshes the stored model metadata on the IntentService worker thread, started by startNow or
 * by the alarm that scheduleNext sets. It fetches the collection metadata, then the body metadata
 * of each collection, waiting on each stream. A failed collection fetch skips all the body
 * fetches. A failed body fetch affects only its own collection. Scheduling the next run comes last
 * and always happens, so syncs repeat about hourly.
 */
package com.drarevio.emotar.service.models;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.drarevio.emotar.data.model.DesignCollection;

import java.util.List;

import javax.inject.Inject;

import mortar.Mortar;

import timber.log.Timber;

/**
 * Syncs the collection and body meta from the bundled meta files, then schedules the next sync.
 */
public class ModelMetaSyncService extends IntentService {
  @Inject ModelInstaller mInstaller;
  @Inject AlarmManager mAlarmManager;

  public ModelMetaSyncService() {
    super(ModelMetaSyncService.class.getSimpleName());
  }

  public static void startNow(Context context) {
    context.startService(new Intent(context, ModelMetaSyncService.class));
  }

  /**
   * Sets an alarm that reaches {@link ModelMetaSyncReceiver} after {@code interval} milliseconds,
   * replacing any alarm set before.
   */
  public static void scheduleNext(Context context, AlarmManager alarmManager, long interval) {
    // The same request code and target give the same PendingIntent, so set replaces any pending
    // alarm instead of adding one.
    final PendingIntent operation = PendingIntent.getBroadcast(context, 0,
        new Intent(context, ModelMetaSyncReceiver.class),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // ELAPSED_REALTIME counts from boot, is unaffected by clock changes, and does not wake the
    // device.
    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
        operation);
  }

  @Override public void onCreate() {
    super.onCreate();
    Mortar.inject(getApplication(), this);
  }

  @Override protected void onHandleIntent(Intent intent) {
    try {
      // Both fetches pin what they give.
      final List<DesignCollection> collections =
          mInstaller.fetchDesignCollectionMeta().toList().toBlocking().single();
      for (DesignCollection collection : collections) {
        try {
          mInstaller.fetchBodyMeta(collection).toList().toBlocking().single();
        } catch (Exception e) {
          Timber.w(e, "sync bodies of %s failed", collection.getRemoteObjectId());
        }
      }
    } catch (Exception e) {
      Timber.w(e, "sync collections failed");
    }

    // Runs after success or failure alike, so a failed sync is retried an hour later.
    scheduleNext(this, mAlarmManager, AlarmManager.INTERVAL_HOUR);
  }
}
