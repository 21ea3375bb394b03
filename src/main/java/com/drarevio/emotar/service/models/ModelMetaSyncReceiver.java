package com.drarevio.emotar.service.models;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.drarevio.emotar.DragonflyModule;
import com.drarevio.emotar.service.ScopedReceiver;
import com.drarevio.emotar.ui.ApplicationVisibilityChangedEvent;

import de.greenrobot.event.EventBus;

import hugo.weaving.DebugLog;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Receives alarm to schedule a {@link ModelMetaSyncService} call.
 */
public class ModelMetaSyncReceiver extends ScopedReceiver {
  @DebugLog
  @Override protected void onInjectedReceive(Context context, Intent intent) {
    // A missing sticky visibility event counts as background, so the sync then runs immediately.
    final ApplicationVisibilityChangedEvent stickyEvent = mBus.getStickyEvent(ApplicationVisibilityChangedEvent.class);
    Timber.d("app in foreground? %b", (stickyEvent != null && stickyEvent.visible));
    if (stickyEvent != null && stickyEvent.visible) {
      // when in foreground, we schedule the next call, but not this one
      ModelMetaSyncService.scheduleNext(context, mAlarmManager, AlarmManager.INTERVAL_HOUR);
    } else {
      // When app is in background, only then we actually run the service
      ModelMetaSyncService.startNow(context);
    }
  }

  /**
   * The scope name is the class name, which is unique per receiver class.
   */
  @Override public String getMortarScopeName() {
    return ModelMetaSyncReceiver.class.getName();
  }

  @Override public Object getDaggerModule() {
    return new Module();
  }

  /**
   * These fields stay non-private so the injection adapter can assign them directly.
   */
  @Inject AlarmManager mAlarmManager;

  @Inject EventBus mBus;

  @dagger.Module(addsTo = DragonflyModule.class,
      injects = ModelMetaSyncReceiver.class)
  static class Module {
  }
}
