/*
 * Robolectric tests of creator mode. Each test installs two packages signed alike, but module M
 * trusts only one of them, then launches MainActivity with or without a calling activity. Sharing
 * from a trusted launch must finish the Activity with RESULT_OK and a "gif_results" list of URIs,
 * which the Scanner shadow supplies synchronously. A failed GIF must end with RESULT_CANCELED, and
 * a plain or untrusted launch must leave the creator off.
 */
package com.drarevio.emotar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.service.AuthorizedKeys;
import com.drarevio.emotar.service.creator.EmotarCreator;
import com.drarevio.emotar.service.models.ModelsInstallService;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.core.MainActivity;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.screen.HomeScreen;
import com.drarevio.emotar.ui.screen.ShareScreen;
import com.parse.ParseTestUtils;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import flow.Flow;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import mortar.Mortar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static com.drarevio.emotar.TestUtils.idleUntil;
import static com.drarevio.emotar.TestUtils.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creator mode: a caller the test trusts starts the launcher Activity for a result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreatorTest.Scanner.class)
public class CreatorTest {
  /**
   * The only package M maps to a key; "com.other" carries the same signature but is absent from
   * the map, so the trust check must go by package as well as signature.
   */
  static final String HTC = "com.htc.avatar";
  /**
   * Injected again after every start, so these fields belong to the latest activity's scope.
   */
  @Inject @MainScope Flow mFlow;
  @Inject EmotarCreator mCreator;
  /**
   * Kept so that the next start and tearDown can destroy the current activity.
   */
  ActivityController<MainActivity> mController;

  /** The device's media scanner: calls back with a content URI for the file. */
  @Implements(MediaScannerConnection.class)
  public static class Scanner {
    /**
     * Calls the listener at once and reports only the first path, so it needs a non-null listener.
     */
    @Implementation protected static void scanFile(Context context, String[] paths,
        String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
      listener.onScanCompleted(paths[0], Uri.parse("content://media" + paths[0]));
    }
  }

  /** Trusts the signature "01" (its Base64 SHA-1 digest) for com.htc.avatar. */
  @Module(overrides = true)
  static class M {
    @Provides @AuthorizedKeys Map<String, List<String>> keys() {
      return Collections.singletonMap(HTC,
          Collections.singletonList("v4tFMNjSRt10rFOhNHG7oXlB3/c="));
    }
  }

  public static class M$$ModuleAdapter extends ReflectiveModuleAdapter<M> {
    public M$$ModuleAdapter() {
      super(M.class);
    }
  }

  /**
   * Adds onto Main.Module's graph so that the test object itself can be injected from an
   * activity's scope.
   */
  @Module(addsTo = Main.Module.class, injects = CreatorTest.class)
  static class I {
  }

  public static class I$$ModuleAdapter extends ReflectiveModuleAdapter<I> {
    public I$$ModuleAdapter() {
      super(I.class);
    }
  }

  /**
   * Replaces the application scope with a graph carrying M before any activity is built, so every
   * launch sees the test's key map.
   */
  @Before public void setUp() {
    DragonflyApp app = (DragonflyApp) RuntimeEnvironment.getApplication();
    app.mApplicationScope = Mortar.createRootScope(false,
        ObjectGraph.create(Modules.list(app)).plus(new M()));
    // Both packages get the signature "01"; only the map in M tells them apart.
    for (String name : new String[] {HTC, "com.other"}) {
      PackageInfo info = new PackageInfo();
      info.packageName = name;
      info.signatures = new Signature[] {new Signature("01")};
      shadowOf(app.getPackageManager()).installPackage(info);
    }
  }

  @After public void tearDown() {
    ParseTestUtils.tearDown();
    // Relies on each test having called start, since mController is null until then.
    mController.pause().stop().destroy();
  }

  private MainActivity start(String caller, Intent intent) {
    // Destroying the previous activity first makes every launch a new session.
    if (mController != null) {
      mController.pause().stop().destroy();
    }
    mController = Robolectric.buildActivity(MainActivity.class, intent);
    // A null caller leaves no calling activity, which the app treats as a plain launch.
    if (caller != null) {
      shadowOf(mController.get()).setCallingActivity(new ComponentName(caller, "X"));
    }
    MainActivity activity = mController.setup().get();
    // Injection comes after setup, because the activity's Mortar scope only exists once it is
    // created.
    Mortar.getScope(activity).getObjectGraph().plus(new I()).inject(this);
    return activity;
  }

  /** Shares the avatar's GIFs to the caller and returns what the Activity gave back. */
  private List<Uri> share(Intent intent, Avatar avatar) throws Exception {
    // The object id lets the pinned avatar be listed as the first item on the home screen.
    avatar.setObjectId("a1");
    avatar.pin();
    final MainActivity activity = start(HTC, intent);
    tapItem(activity, R.id.home_avatars, 0);
    View target = activity.findViewById(R.id.share_creator);
    assertEquals(View.VISIBLE, target.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.share_facebook).getVisibility());
    target.performClick();
    // Up to 180 seconds, enough for rendering and encoding to finish and the Activity to close.
    idleUntil(180000, () -> activity.isFinishing());
    idleUntil(5000, () -> mFlow.getBackstack().current().getScreen() instanceof HomeScreen);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    return shadowOf(activity).getResultIntent().getParcelableArrayListExtra("gif_results");
  }

  /** Each launch is a new session: a single result first leaves a full one its four GIFs. */
  @Test public void singleResultGivesOneThenFullSessionGivesFour() throws Exception {
    // Installs the bundled models, then waits until four Body records have a modelUri, so the
    // "smile" body can be found.
    Robolectric.buildService(ModelsInstallService.class).create().startCommand(0, 1);
    idleUntil(60000, () -> Body.getQuery().fromLocalDatastore().whereExists("modelUri")
        .count() == 4);
    Avatar avatar = new Avatar();
    avatar.setDesignCollection(DesignCollection.getQuery().fromLocalDatastore().getFirst());
    avatar.setBody(Body.getQuery().fromLocalDatastore().whereEqualTo("remoteId", "smile")
        .getFirst());
    // With "single_result" the Activity returns one URI; the second launch, without the extra,
    // gets the full set.
    assertEquals(1, share(new Intent().putExtra("single_result", true), avatar).size());
    List<Uri> results = share(null, avatar);
    // Four distinct URIs, so no GIF is reported twice.
    assertEquals(4, new HashSet<>(results).size());
    assertFalse(results.contains(null));
  }

  @Test public void failedGifCancels() throws Exception {
    final MainActivity activity = start(HTC, null);
    // no stored avatar: the first GIF fails
    mFlow.goTo(new ShareScreen("missing"));
    idleUntil(30000, () -> activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }

  /** After a trusted session, a plain launch and an untrusted caller get no creator. */
  @Test public void plainLaunchAndUntrustedCallerGetNoCreator() throws Exception {
    start(HTC, null);
    // A trusted caller turns the creator on for its session.
    assertTrue(mCreator.isEnabled());
    Avatar avatar = new Avatar();
    avatar.setObjectId("a1");
    avatar.pin();
    MainActivity activity = start(null, null);
    tapItem(activity, R.id.home_avatars, 0);
    // The plain launch hides the creator share button even right after the trusted session.
    assertEquals(View.GONE, activity.findViewById(R.id.share_creator).getVisibility());
    start("com.other", null);
    // An untrusted caller turns the creator off again.
    assertFalse(mCreator.isEnabled());
  }
}
