/*
 * Starts the app process: it installs debug logging and Bugsnag, builds the Dagger graph inside a
 * Mortar root scope, and injects the fields below. It then uses those services to seed a sticky
 * network-state event, set up Parse and kick off model installation. Order matters here: no
 * injected field is usable before buildObjectGraphAndInject, and initParse reads the sticky
 * network event posted just before it. Afterwards, connectivity broadcasts re-post the network
 * state, and onEvent saves a still-unsaved authenticated Parse user once the device is online.
 */
package com.drarevio.emotar;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import butterknife.ButterKnife;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.model.Hair;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.service.models.ModelDownloadService;
import com.drarevio.emotar.service.models.ModelsInstallService;
import com.drarevio.emotar.ui.ActivityHierarchyServer;
import com.drarevio.emotar.util.Animations;
import com.drarevio.emotar.util.Applications;
import com.drarevio.emotar.util.BDILogs;
import com.drarevio.emotar.util.Devices;
import com.drarevio.emotar.util.Networks;
import com.drarevio.emotar.util.Versions;
import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;
import com.htc.studio.facereconstruction.FaceReconstruction;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import dagger.ObjectGraph;

import de.greenrobot.event.EventBus;

import hugo.weaving.DebugLog;

import java.util.concurrent.Callable;

import javax.inject.Inject;

import mortar.Mortar;
import mortar.MortarScope;

import rx.schedulers.Schedulers;
import rx.util.async.Async;

import timber.log.Timber;

public class DragonflyApp extends Application {
  @Inject ActivityHierarchyServer mActivityHierarchyServer;
  @Inject EventBus mBus;
  @Inject NotificationManager mNotificationManager;
  @Inject ConnectivityManager mConnectivityManager;
  @Inject BDILogs mLogger;
  @Inject FaceReconstruction mFaceReconstruction;

  MortarScope mApplicationScope;

  @Override public void onCreate() {
    super.onCreate();
    if (!Applications.isForProductionRelease()) {
      Timber.plant(new Timber.DebugTree());
      ButterKnife.setDebug(true);
    }

    // Runs before the object graph is built, so any error thrown by the later setup steps happens
    // with Bugsnag already initialized.
    initBugsnag();

    // Every injected field is null until this call, and getSystemService cannot return the Mortar
    // scope before it either.
    buildObjectGraphAndInject();
    mLogger.setTracker(this);
    // Clears a model-download notification that may still be showing from an earlier process.
    mNotificationManager.cancel(ModelDownloadService.MODEL_DOWNLOAD_NOTIFICATION_ID);
    // Must come before initParse, which reads this sticky event back with getStickyEvent and
    // dereferences it.
    mBus.postSticky(Networks.getCurrentState(mConnectivityManager));
    registerActivityLifecycleCallbacks(mActivityHierarchyServer);
    // The data directory is passed with a trailing slash appended, for example
    // "/data/data/<package>/".
    mFaceReconstruction.setAssetManager(getAssets(), getApplicationInfo().dataDir + "/");
    if (Applications.isForProductionRelease()) {
      mFaceReconstruction.setLoggingLevel(5);
    }
    initParse();
    // Guards against registering this object on the bus a second time.
    if (!mBus.isRegistered(this)) {
      mBus.register(this);
    }
    // Later network changes reach onEvent; the state already posted above is not sent again.
    registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast()) {
          mBus.postSticky(Networks.getCurrentState(mConnectivityManager));
        }
      }
    }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    deleteDefaultMedias();
  }

  @Override public void onTerminate() {
    mBus.unregister(this);
    super.onTerminate();
    // The native face-reconstruction resources are released after the framework's own termination
    // step.
    mFaceReconstruction.release();
  }

  public void buildObjectGraphAndInject() {
    // This root scope is what getSystemService returns for Mortar's scope lookups.
    mApplicationScope = Mortar.createRootScope(false, ObjectGraph.create(Modules.list(this)));
    Mortar.inject(this, this);
  }

  public static DragonflyApp get(Context context) {
    return (DragonflyApp) context.getApplicationContext();
  }

  /**
   * Mortar finds its scope through getSystemService; every other service name goes to the normal
   * Android lookup.
   */
  @Override public Object getSystemService(String name) {
    return Mortar.isScopeSystemService(name) ? mApplicationScope : super.getSystemService(name);
  }

  private void initBugsnag() {
    Bugsnag.init(this);
    // A build before the official release reports under the "testing" stage instead of the default
    // one.
    if (!Versions.isAfterOfficialRelease()) {
      Bugsnag.setReleaseStage("testing");
    }
    Bugsnag.beforeNotify(new BeforeNotify() {
      @Override public boolean run(com.bugsnag.android.Error error) {
        // ignore error in non official release
        if (Versions.VERSION_NAME.contains("SNAPSHOT")) {
          // Returning false drops the report. SNAPSHOT builds therefore send nothing, while other
          // pre-release builds still report under "testing".
          return false;
        }
        return true;
      }
    });
  }

  @DebugLog
  private void initParse() {
    ParseObject.registerSubclass(Avatar.class);
    ParseObject.registerSubclass(Head.class);
    ParseObject.registerSubclass(Hair.class);
    ParseObject.registerSubclass(Body.class);
    ParseObject.registerSubclass(DesignCollection.class);
    // The local datastore must be enabled before Parse.initialize for fromLocalDatastore queries
    // to work.
    Parse.enableLocalDatastore(getApplicationContext());
    Parse.initialize(this, getString(R.string.parse_application_id),
                     getString(R.string.parse_client_key));
    ParseFacebookUtils.initialize(getString(R.string.facebook_app_id));
    ParseTwitterUtils.initialize(getString(R.string.twitter_consumer_key),
                                 getString(R.string.twitter_consumer_secret));
    // With automatic users on, getCurrentUser returns an anonymous user instead of null, which is
    // why the result is dereferenced without a check.
    ParseUser.enableAutomaticUser();
    ParseUser currentUser = ParseUser.getCurrentUser();
    Timber.d("ParseUser isAuthenticated: %b", currentUser.isAuthenticated());
    if (!currentUser.isAuthenticated()) {
      // After logout, automatic-user mode makes the next getCurrentUser call return a fresh
      // anonymous user.
      ParseUser.logOut();
    }

    Networks.NetworkStateEvent state = mBus.getStickyEvent(Networks.NetworkStateEvent.class);
    // The user has never been saved and the device is online, so the user is saved with a device
    // id and the install service starts in the callback, even when the save failed. In every other
    // case the service starts at once, so each path starts it exactly once.
    if (ParseUser.getCurrentUser().getObjectId() == null && state.connected) {
      ParseUser.getCurrentUser().put("deviceId", Devices.uniqueId());
      ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
        @DebugLog
        @Override public void done(ParseException e) {
          if (e != null) {
            Timber.w(e, "save in bg failed");
          }
          ModelsInstallService.startNow(DragonflyApp.this);
        }
      });
    } else {
      ModelsInstallService.startNow(this);
    }

    ParseACL defaultACL = new ParseACL();
    defaultACL.setPublicReadAccess(true);
    // New objects become publicly readable. Passing false grants the current user no extra access
    // on top of that.
    ParseACL.setDefaultACL(defaultACL, false);
  }

  private void deleteDefaultMedias() {
    // The default media files are deleted on the io scheduler so startup does not block on disk
    // work. The subscription has no handlers.
    Async.fromCallable(new Callable<Void>() {
      @Override public Void call() throws Exception {
        Animations.deleteDefaultMP4();
        Animations.deleteDefaultGif();
        return null;
      }
    }, Schedulers.io()).subscribe();
  }

  @DebugLog
  public void onEvent(Networks.NetworkStateEvent state) {
    if (ParseUser.getCurrentUser().isAuthenticated()
        && ParseUser.getCurrentUser().getObjectId() == null && state.connected) {
      ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
        @DebugLog
        @Override public void done(ParseException e) {
          if (e != null) {
            Timber.w(e, "save in bg failed");
          }
        }
      });
    }
  }
}
