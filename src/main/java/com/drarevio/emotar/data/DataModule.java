/*
 * Supplies app-wide singletons to the Dagger graph: a private preference file named after the
 * package, a stored previous-version integer, Picasso with an in-memory LRU sized from the device
 * memory class, two disk LRU caches under the cache directory, and Google Analytics. The module is
 * declared incomplete, so some inputs, such as ActivityManager and BitmapDiskCache, are resolved
 * from other modules. Both disk providers can return null when the cache cannot be opened.
 */
package com.drarevio.emotar.data;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.prefs.IntLocalSetting;
import com.drarevio.emotar.util.Memory;
import com.drarevio.emotar.util.Versions;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jakewharton.disklrucache.DiskLruCache;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.io.IOException;

import javax.inject.Singleton;

import timber.log.Timber;

@Module(complete = false, library = true)
public final class DataModule {
  @GlobalPreferences @Provides @Singleton SharedPreferences provideSharedPreferences(
      Application app) {
    return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
  }

  @AppPreviousVersion @Provides @Singleton IntLocalSetting provideAppPreviousVersion(
      @GlobalPreferences SharedPreferences sharedPreferences) {
    // Reads as 0 when the key has never been written.
    return new IntLocalSetting(sharedPreferences, "app_previous_version", 0);
  }

  @Provides @Singleton LruCache providePicassoMemCache(Application app, ActivityManager am) {
    // Thirty percent of the memory class, in bytes. For example, a memory class of 64 gives 64 ×
    // 1048576 × 0.3 ≈ 20,132,659 bytes.
    int cacheSize = (int)(1024 * 1024 * Memory.getMemoryClass(app, am) * 0.3f);
    return new LruCache(cacheSize);
  }

  @PicassoDedicated
  @Provides @Singleton DiskLruCache providePicassoDiskCache(Application app, ActivityManager am) {
    int cacheSize = (int)(1024 * 1024 * Memory.getMemoryClass(app, am) * 0.3f);
    DiskLruCache cache = null;
    try {
      // App version 0 and one value per entry. The size limit is at least 100 MB or ten times the
      // memory-cache size, whichever is larger; for a memory class of 64 that is 201,326,590
      // bytes. On an IOException this returns null.
      cache = DiskLruCache.open(new File(app.getCacheDir(), "bitmaps"),
                                0, 1, Math.max(100 * 1024 * 1024, cacheSize * 10));
    } catch (IOException ignored) {

    }
    return cache;
  }

  @AnimationDedicated
  @Provides @Singleton DiskLruCache provideAnimationDiskCache(Application app, ActivityManager am) {
    int cacheSize = (int)(1024 * 1024 * Memory.getMemoryClass(app, am) * 0.3f);
    DiskLruCache cache = null;
    try {
      // Same sizing as the bitmap cache, but stored under "animations" with two values per entry.
      cache =
          DiskLruCache.open(new File(app.getCacheDir(), "animations"), 0,
                            2, Math.max(100 * 1024 * 1024, cacheSize * 10));
    } catch (IOException ignored) {
    }
    return cache;
  }

  @Provides @Singleton Picasso providePicasso(Application app, LruCache memCache,
      BitmapDiskCache diskCache) {
    Picasso.Builder builder = new Picasso.Builder(app).memoryCache(memCache)
        .listener(new Picasso.Listener() {
          @Override public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            Timber.w(e, "Failed to load image:%s", uri);
          }
        });
    // Without a disk cache, Picasso keeps its default downloader.
    if (diskCache != null) {
      builder.downloader(diskCache);
    }
    return builder.build();
  }

  @Provides @Singleton GoogleAnalytics provideGoogleAnalytics(Application app) {
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
    // SNAPSHOT builds run Analytics in dry-run mode, so no hits are sent.
    analytics.setDryRun(Versions.VERSION_NAME.contains("SNAPSHOT"));
    analytics.getLogger().setLogLevel(3);
    return analytics;
  }

  @Provides @Singleton Tracker provideGoogleAnalyticsTracker(GoogleAnalytics analytics) {
    Tracker t = analytics.newTracker(R.xml.ga_apptracker);
    t.enableAdvertisingIdCollection(true);
    return t;
  }
}
