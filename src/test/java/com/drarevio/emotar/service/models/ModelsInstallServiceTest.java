/*
 * Tests ModelsInstallService and its ModelInstaller. The cases cover the bundled install the app
 * start triggers, reruns with and without the force extra, how the storage folder is chosen,
 * argument checks, and the app's handling of network changes. run() creates the service and calls
 * onHandleIntent on the test thread, so the work is done when it returns. find() reads pinned
 * objects of one type from the local datastore. installer() takes the installer field from a
 * freshly created service.
 */
package com.drarevio.emotar.service.models;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Environment;

import com.drarevio.emotar.DragonflyApp;
import com.drarevio.emotar.TestUtils;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.model.DragonflyParseObject;
import com.drarevio.emotar.data.model.Hair;
import com.drarevio.emotar.data.model.Head;
import com.parse.ParseQuery;
import com.parse.ParseTestUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import rx.Observable;

import timber.log.Timber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelsInstallServiceTest {
  final Application app = RuntimeEnvironment.getApplication();

  @After public void tearDown() {
    ParseTestUtils.tearDown();
  }

  /** Runs the service as Android does, its work on the test thread. */
  static void run(Intent intent) {
    Robolectric.buildService(ModelsInstallService.class, intent).create().get().onHandleIntent(intent);
  }

  static <T extends DragonflyParseObject> List<T> find(Class<T> type) throws Exception {
    return ParseQuery.getQuery(type).fromLocalDatastore().find();
  }

  static File file(DragonflyParseObject o) {
    // The object must have a model URI, or getPath is called on null.
    return new File(o.getModelUri().getPath());
  }

  static ModelInstaller installer() {
    return Robolectric.buildService(ModelsInstallService.class).create().get().mInstaller;
  }

  @Test public void appStartInstallsTheBundledModels() throws Exception {
    // Every @Inject field of DragonflyApp must be set, and a failure names the field. Fields
    // without the annotation pass unchecked.
    for (Field f : DragonflyApp.class.getDeclaredFields()) {
      f.setAccessible(true);
      assertTrue(f.getName(), !f.isAnnotationPresent(Inject.class) || f.get(app) != null);
    }
    // A one-element array lets the lambda hand back the intent it found, since captured locals
    // must be effectively final.
    final Intent[] started = new Intent[1];
    // getNextStartedService removes the intent, so the condition keeps the one it consumed.
    TestUtils.idleUntil(5000, () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
    assertEquals(ModelsInstallService.class.getName(), started[0].getComponent().getClassName());
    run(started[0]);

    Hair hair = find(Hair.class).get(0);
    DesignCollection collection = find(DesignCollection.class).get(0);
    Head head = find(Head.class).get(0);
    assertEquals("short", hair.getRemoteObjectId());
    assertEquals("basic", collection.getRemoteObjectId());
    assertEquals("default_201020200", head.getObjectId());
    List<Body> bodies = find(Body.class);
    assertEquals(4, bodies.size());
    // Checks the first and last of the four bodies, along with the hair, collection and head.
    for (DragonflyParseObject o : Arrays.asList(hair, collection, head, bodies.get(0), bodies.get(3))) {
      assertTrue(file(o).length() > 0);
    }
    assertEquals("basic", bodies.get(0).getDesignCollection().getRemoteObjectId());
    assertTrue(new File(app.getFilesDir(), "expression/blink.exp").exists());
  }

  /** Later network changes reach the app: back online, it tries to save the unsaved user. */
  @Test public void networkBackSavesTheUser() throws Exception {
    // the start's own save has ended: it starts the install
    TestUtils.idleUntil(30000, () -> shadowOf(app).getNextStartedService() != null);
    // A thread-safe list, because a warning can be added while the test thread polls it.
    final List<String> warnings = new CopyOnWriteArrayList<>();
    // Only the warn overload that takes a Throwable is overridden, so only those warnings are
    // recorded.
    Timber.Tree tree = new Timber.HollowTree() {
      @Override public void w(Throwable t, String message, Object... args) {
        warnings.add(message);
      }
    };
    Timber.plant(tree);
    try {
      ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
      // Saves the current network, drops it and broadcasts, then restores it and broadcasts again.
      // The app's receiver thus sees offline, then online.
      NetworkInfo online = cm.getActiveNetworkInfo();
      shadowOf(cm).setActiveNetworkInfo(null);
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      shadowOf(Looper.getMainLooper()).idle();
      shadowOf(cm).setActiveNetworkInfo(online);
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      TestUtils.idleUntil(30000, () -> warnings.contains("save in bg failed"));
      // The save failure is the only warning recorded across both broadcasts.
      assertEquals(1, warnings.size());
    } finally {
      // Uprooting in finally keeps the tree from collecting warnings in later tests.
      Timber.uproot(tree);
    }
  }

  @Test public void storageIsChosenOnceFallsBackToInternalOrFails() throws Exception {
    ModelInstaller installer = installer();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // While mounted, external storage is chosen. After the media is removed, head still maps to
    // external storage, so the first choice is kept.
    assertEquals(app.getExternalFilesDir("hair"), installer.getInstallationDirectory("hair"));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    assertEquals(app.getExternalFilesDir("head"), installer.getInstallationDirectory("head"));

    // Clearing the package-named preferences makes the next call choose the storage again.
    app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // A file in place of the folder's parent leaves the folder missing: no usable space there.
    File internal = new File(app.getFilesDir(), "b");
    // A plain file named b in both the internal and external dirs blocks creating b/m in either
    // place, so NoDiskSpaceException is expected.
    assertTrue(internal.createNewFile() && new File(app.getExternalFilesDir(null), "b").createNewFile());
    try {
      installer.getInstallationDirectory("b/m");
      fail();
    } catch (NoDiskSpaceException expected) {
    }
    internal.delete();
    // With the internal blocker removed, b/m lands in internal storage even though external is
    // mounted. hair then follows to internal storage.
    assertEquals(new File(internal, "m"), installer.getInstallationDirectory("b/m"));
    assertEquals(new File(app.getFilesDir(), "hair"), installer.getInstallationDirectory("hair"));
  }

  @Test public void secondRunAddsNothingAndCopiesAgainOnlyWhenForced() throws Exception {
    Intent intent = new Intent(app, ModelsInstallService.class);
    run(intent);
    File hair = file(find(Hair.class).get(0));
    File body = file(find(Body.class).get(0));
    assertTrue(hair.delete() && body.delete());
    // A second run does not copy back files that were deleted. With EXTRA_FORCE it does, and the
    // counts show no duplicate records: 1 hair, 1 collection, 4 bodies and 1 head.
    run(intent);
    assertFalse(hair.exists() || body.exists());
    run(intent.putExtra(ModelsInstallService.EXTRA_FORCE, true));
    assertTrue(hair.exists() && body.exists());
    assertEquals(Arrays.asList(1, 1, 4, 1), Arrays.asList(find(Hair.class).size(),
        find(DesignCollection.class).size(), find(Body.class).size(), find(Head.class).size()));
  }

  @Test public void badInputIsEmittedAsAnError() throws Exception {
    ModelInstaller i = installer();
    File dir = app.getFilesDir();
    String[] names = {"a"};
    // Each call gets one bad argument: a null or empty name array, a blank folder " ", a null
    // collection, or a null directory.
    for (Observable<?> o : Arrays.<Observable<?>>asList(
        i.installHairsFromAssets(null, dir, false),
        i.installDesignCollectionsFromAssets(new String[0], dir, false),
        i.installBodiesFromAssets(names, dir, " ", new DesignCollection(), false),
        i.installBodiesFromAssets(names, dir, "emoticon", null, false),
        i.installExpressionsFromAssets(names, null, false),
        i.installDefaultHeadFromAssets(names, null, false))) {
      // materialize turns the error into a notification instead of a thrown exception, so its
      // throwable can be inspected.
      assertTrue(o.materialize().toBlocking().first().getThrowable() instanceof IllegalArgumentException);
    }
  }
}
