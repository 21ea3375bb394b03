/*
 * Builds the root Dagger module around the running app instance, which Modules.list passes in.
 * Most providers take the Application binding as a parameter and derive a system service or
 * resource from it. The rest create app-wide objects directly. Every provider is @Singleton, so
 * each value is made once per graph. provideAuthorizedKeys parses a string-array resource into a
 * map of package names to digest lists, which is injected under the @AuthorizedKeys qualifier.
 */
package com.drarevio.emotar;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;

import com.drarevio.emotar.data.DataModule;
import com.drarevio.emotar.data.GlobalPreferences;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.service.AuthorizedKeys;
import com.drarevio.emotar.service.models.ModelDownloadService;
import com.drarevio.emotar.service.models.ModelMetaSyncService;
import com.drarevio.emotar.service.models.ModelsInstallService;
import com.drarevio.emotar.service.models.UseExternalStorage;
import com.drarevio.emotar.ui.ActivityHierarchyServer;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.htc.studio.facereconstruction.FaceReconstruction;

import dagger.Module;
import dagger.Provides;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import javax.inject.Singleton;

/**
 * The root module: the application, its system services and the app-wide singletons.
 */
@Module(
    includes = DataModule.class,
    injects = {
        DragonflyApp.class,
        ModelsInstallService.class,
        ModelMetaSyncService.class,
        ModelDownloadService.class
    },
    library = true)
public final class DragonflyModule {
  // The only state of the module; provideApplication returns it, and every provider that takes an
  // Application parameter gets it through that binding.
  private final DragonflyApp mApp;

  DragonflyModule(DragonflyApp app) {
    mApp = app;
  }

  @Provides @Singleton Application provideApplication() {
    return mApp;
  }

  @Provides @Singleton PackageManager providePackageManager(Application app) {
    return app.getPackageManager();
  }

  @Provides @Singleton AssetManager provideAssetManager(Application app) {
    return app.getAssets();
  }

  @Provides @Singleton ActivityManager provideActivityManager(Application app) {
    // getSystemService returns Object, so each cast must match the service-name constant passed
    // with it.
    return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
  }

  @Provides @Singleton NotificationManager provideNotificationManager(Application app) {
    return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Provides @Singleton ConnectivityManager provideConnectivityManager(Application app) {
    return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  @Provides @Singleton AlarmManager provideAlarmManager(Application app) {
    return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
  }

  /** The default bus, so that static publishers reach the same subscribers. */
  @Provides @Singleton EventBus provideEventBus() {
    return EventBus.getDefault();
  }

  @Provides @Singleton FaceReconstruction provideFaceReconstruction() {
    return new FaceReconstruction();
  }

  @Provides @Singleton ActivityOwner provideActivityOwner() {
    return new ActivityOwner();
  }

  @Provides @Singleton ActivityHierarchyServer provideActivityHierarchyServer() {
    // Every injection of ActivityHierarchyServer gets this one NONE constant.
    return ActivityHierarchyServer.NONE;
  }

  @Provides @Singleton @UseExternalStorage BooleanLocalSetting provideUseExternalStorage(
      @GlobalPreferences SharedPreferences preferences) {
    // The preference key under which the choice is stored; with a different string, the stored
    // value would no longer be found and get() would read false.
    return new BooleanLocalSetting(preferences, "use_external_storage");
  }

  /**
   * Each item of R.array.authorized_keys is "package:digest", the digest being the Base64 SHA-1 of
   * a signature that the package may be signed with.
   */
  @Provides @Singleton @AuthorizedKeys Map<String, List<String>> provideAuthorizedKeys(
      Application app) {
    Map<String, List<String>> keys = Maps.newHashMap();
    for (String item : app.getResources().getStringArray(R.array.authorized_keys)) {
      // Only the first colon splits the item; for "a.b:XYZ=", split is 3, the package is "a.b" and
      // the digest is "XYZ=".
      int split = item.indexOf(':');
      // Items with no colon (-1) or with a colon first (0, an empty package) are skipped.
      if (split > 0) {
        String packageName = item.substring(0, split).trim();
        // Several items for one package add to the same list in array order; duplicate digests are
        // kept.
        if (!keys.containsKey(packageName)) {
          keys.put(packageName, Lists.<String>newArrayList());
        }
        keys.get(packageName).add(item.substring(split + 1).trim());
      }
    }
    return keys;
  }
}
