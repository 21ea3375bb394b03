/*
 * Tests the periodic model meta sync and the download of a design collection. alarm() posts the
 * app's visibility as a sticky event, then schedules the sync alarm and fires its PendingIntent by
 * hand. started() finds which service that broadcast started, and the test runs it on the test
 * thread. serve() starts a local HTTP server that answers each request with its own path, so each
 * downloaded file shows where it came from. collection() and bodies() build and query fixtures in
 * the local datastore. tearDown stops any server, then calls ParseTestUtils.tearDown.
 */
package com.drarevio.emotar.service.models;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.widget.ListView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.TestUtils;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.rx.NonBlankString;
import com.drarevio.emotar.data.rx.NonNullObject;
import com.drarevio.emotar.ui.ApplicationVisibilityChangedEvent;
import com.drarevio.emotar.ui.core.MainActivity;
import com.parse.ParseObject;
import com.parse.ParseTestUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the meta sync, the collection download, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ModelSyncTest {
  Application app = RuntimeEnvironment.getApplication();
  AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
  /**
   * JUnit builds a new test instance per test method, so each test gets a freshly created download
   * service. Its installer is then called directly.
   */
  ModelInstaller installer =
      Robolectric.buildIntentService(ModelDownloadService.class).create().get().mInstaller;
  /**
   * Stays null until serve() runs, which is why tearDown checks it.
   */
  HttpServer server;

  @After public void tearDown() {
    if (server != null) {
      server.stop(0);
    }
    ParseTestUtils.tearDown();
  }

  /** The alarm's broadcast, with the app in the foreground or not. */
  void alarm(boolean visible) throws Exception {
    // Sticky, so a subscriber that registers after the post still receives the latest visibility.
    EventBus.getDefault().postSticky(new ApplicationVisibilityChangedEvent(visible));
    ModelMetaSyncService.scheduleNext(app, alarms, 0);
    // The alarm scheduled with delay 0 is read back and cancelled before sending. The non-null
    // getNextScheduledAlarm checks that follow therefore prove the broadcast scheduled a new
    // alarm.
    PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
    alarms.cancel(operation);
    operation.send();
    // send() only queues the broadcast. Idling the main looper runs the receiver.
    shadowOf(getMainLooper()).idle();
  }

  Intent started(Class<?> service) {
    // Returns the first started intent for the class, or null if there is none. Unlike
    // getNextStartedService, this does not consume the queue.
    for (Intent i : shadowOf(app).getAllStartedServices()) {
      if (i.getComponent().getClassName().equals(service.getName())) {
        return i;
      }
    }
    return null;
  }

  /** Answers each path with itself, or 404 for paths with "404". */
  String serve() throws Exception {
    // Port 0 lets the system pick a free port, which serve() reads back to build the base URL.
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override public void handle(HttpExchange x) throws java.io.IOException {
        // For example, a request for /b.emt gets status 200 and the 6 bytes "/b.emt". A request
        // for /404.emt gets status 404, with its path still as the body.
        byte[] b = x.getRequestURI().getPath().getBytes();
        x.sendResponseHeaders(x.getRequestURI().getPath().contains("404") ? 404 : 200, b.length);
        x.getResponseBody().write(b);
        x.close();
      }
    });
    server.start();
    return "http://localhost:" + server.getAddress().getPort() + "/";
  }

  static DesignCollection collection(String id) {
    // These are the same five values the skipsMetaOfFiveLines asset holds, so both tests use one
    // meta shape.
    return DesignCollection.createFromMeta(id, Arrays.asList("F", "A", "1", "2", "1536"));
  }

  static List<Body> bodies(DesignCollection c) throws Exception {
    // Ordering by serialNumber keeps the concatenated strings below deterministic.
    return Body.getQuery().fromLocalDatastore().whereEqualTo("designCollection", c)
        .orderByAscending("serialNumber").find();
  }

  @Test public void syncsInBackground() throws Exception {
    alarm(false);
    // Handles the intent the alarm started while the app was marked as in the background.
    Robolectric.buildIntentService(ModelMetaSyncService.class, started(ModelMetaSyncService.class))
        .create().handleIntent();

    DesignCollection c = DesignCollection.getQuery().fromLocalDatastore()
        .whereEqualTo("remoteId", "festival").getFirst();
    assertEquals("Festival", c.getCollectionName());
    assertEquals(1536, c.getModelSize());
    String url = "http://assets.example/models/festival/";
    assertEquals(url + "Emoticon.info", c.getRawModelLink());
    String got = "";
    for (Body b : bodies(c)) {
      // Each body adds its serial number and its link, with the base URL replaced by a space. For
      // example, 0 and url + "cheer.emt" give "0 cheer.emt".
      got += b.getInt("serialNumber") + b.getRawModelLink().replace(url, " ");
    }
    assertEquals("0 cheer.emt1 sob.emt2 fume.emt", got);
    // A new alarm exists even though alarm() cancelled the one it fired.
    assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
  }

  @Test public void inForegroundOnlyReschedules() throws Exception {
    alarm(true);
    // With the app visible, no sync service is started, but the alarm is still scheduled again.
    assertNull(started(ModelMetaSyncService.class));
    assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
  }

  @Test public void skipsMetaOfFiveLines() throws Exception {
    // Builds an APK-shaped zip whose only asset is a five-line meta file under releases/info. A
    // new AssetManager then reads that zip.
    File apk = File.createTempFile("five", ".apk");
    apk.deleteOnExit();
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
    zip.putNextEntry(new ZipEntry("assets/releases/info/five"));
    zip.write("F\nA\n1\n2\n1536\n".getBytes());
    zip.close();
    AssetManager assets = new AssetManager();
    assets.addAssetPath(apk.getPath());
    // fetchDesignCollectionMeta emits no collection for this file, and none is stored.
    assertEquals(0, new ModelInstaller(app, assets, null, new NonBlankString(), new NonNullObject())
        .fetchDesignCollectionMeta().count().toBlocking().single().intValue());
    assertEquals(0, DesignCollection.getQuery().fromLocalDatastore().count());
  }

  @Test public void numbersNewBodiesAfterStoredOnes() throws Exception {
    DesignCollection c = collection("festival");
    // sob is pinned with serial 7 before the meta fetch. The result holds a single sob, still
    // numbered 7, and cheer and fume get 1 and 2.
    Body sob = Body.createFromMeta("sob", c);
    sob.setSerialNumber(7);
    ParseObject.pinAll(Arrays.asList(c, sob));
    // Blocking on toList waits until the observable completes before the datastore is queried.
    installer.fetchBodyMeta(c).toList().toBlocking().single();
    String got = "";
    for (Body b : bodies(c)) {
      got += b.getRemoteObjectId() + b.getInt("serialNumber");
    }
    assertEquals("cheer1fume2sob7", got);
  }

  @Test public void downloadsTheCollectionShownInTheHomeScreen() throws Exception {
    String url = serve();
    DesignCollection c = collection("f");
    c.setRawModelLink(url + "f.info");
    Body b = Body.createFromMeta("b", c);
    b.setRawModelLink(url + "b.emt");
    // The bundled collection has no link and is not listed.
    ParseObject.pinAll(Arrays.asList(c, b, DesignCollection.createFromLocalUri(Uri.parse("a/basic.info"))));

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // tapItem waits for item 0 to appear, then clicks it.
    TestUtils.tapItem(activity, R.id.home_collections, 0);
    assertEquals(1, ((ListView) activity.findViewById(R.id.home_collections)).getCount());
    // Runs the work the tap posted before the action bar button is clicked.
    shadowOf(getMainLooper()).idle();
    // The click starts ModelDownloadService, whose intent is then handled synchronously.
    activity.findViewById(R.id.download_collection_action_bar).performClick();
    Robolectric.buildIntentService(ModelDownloadService.class, started(ModelDownloadService.class))
        .create().handleIntent();

    File dir = installer.getInstallationDirectory("emoticon");
    // Each file holds the path the server echoed, so both came from the local server.
    assertEquals("/f.info", FileUtils.readFileToString(new File(dir, "f.info")));
    assertEquals("/b.emt", FileUtils.readFileToString(new File(dir, "b.emt")));
    DesignCollection stored = DesignCollection.getQuery().fromLocalDatastore()
        .whereEqualTo("remoteId", "f").getFirst();
    assertEquals(2, stored.getInstallState());
    assertEquals(1, stored.getGroupInstalled());
    Body body = bodies(stored).get(0);
    assertTrue(body.isInstalled());
    // After the install, the model URI points at the downloaded file in the emoticon directory.
    assertEquals(Uri.fromFile(new File(dir, "b.emt")), body.getModelUri());
  }

  @Test public void nonOkAnswerWritesNothing() throws Exception {
    Body b = Body.createFromMeta("b", collection("f"));
    b.setRawModelLink(serve() + "404.emt");
    File dir = installer.getInstallationDirectory("emoticon");
    try {
      // The 404 answer surfaces as an IllegalStateException from the blocking call. fail() catches
      // the case where nothing was thrown.
      installer.installBodyFromRemote(b, dir).toBlocking().single();
      fail();
    } catch (IllegalStateException expected) {
    }
    // A failed download leaves neither a file nor a model URI behind.
    assertFalse(new File(dir, "b.emt").exists());
    assertNull(b.getModelUri());
  }
}
