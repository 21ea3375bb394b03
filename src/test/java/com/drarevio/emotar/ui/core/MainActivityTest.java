/*
 * Robolectric tests of MainActivity covering making and sharing the avatar animation, reusing a
 * stored one, the About screen, the order in which back closes things, and parceling ShareScreen.
 * start() builds and sets up the activity and keeps its controller, so tearDown can pause, stop
 * and destroy it. showShare() pins avatar a1, starts the activity and taps the first avatar. The
 * current screen is read from the activity's Flow backstack.
 */
package com.drarevio.emotar.ui.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.TestUtils;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.ui.screen.HomeScreen;
import com.drarevio.emotar.ui.screen.ShareScreen;
import com.drarevio.emotar.util.Animations;
import com.parse.ParseTestUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths;

/** The launcher Activity showing the share and About screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Stays null in tests that never call start(), and tearDown then skips the lifecycle calls.
   */
  private ActivityController<MainActivity> mController;
  private MainActivity a;

  private void start() {
    mController = Robolectric.buildActivity(MainActivity.class).setup();
    a = mController.get();
  }

  /** Finishing removes the screen, which stops the render thread. */
  @After public void tearDown() {
    if (mController != null) {
      mController.pause().stop().destroy();
    }
    ParseTestUtils.tearDown();
  }

  @Test public void makesAndSharesTheGif() throws Exception {
    Avatar avatar = showShare(null);
    // Waits up to two minutes for both the GIF and the MP4 URIs to be set.
    TestUtils.idleUntil(120000, () -> avatar.getGif() != null && avatar.getMP4() != null);
    // The preview is laid out on the view's own size: its centre shows the face, on any canvas.
    View renderer = a.findViewById(R.id.renderer_view);
    Bitmap window = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
    renderer.draw(new Canvas(window));
    assertEquals(Color.rgb(245, 205, 170),
        window.getPixel(renderer.getWidth() / 2, renderer.getHeight() * 45 / 100));
    a.findViewById(R.id.share_others).performClick();
    // The share click starts a chooser whose wrapped send intent streams the GIF.
    TestUtils.idleUntil(10000, () -> shadowOf(a).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    File gif = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    // The MP4 path is derived from the GIF path by swapping the extension.
    File mp4 = new File(gif.getPath().replace(".gif", ".mp4"));
    assertEquals(Animations.getAnimationDirectory(a), gif.getParentFile());
    assertEquals(Uri.fromFile(gif), avatar.getGif());
    assertEquals(Uri.fromFile(mp4), avatar.getMP4());
    assertTrue(gif.getName().endsWith(".gif") && gif.length() > 100 && mp4.length() > 1000);
  }

  @Test public void reusesTheStoredAnimation() throws Exception {
    // The stored paths are handed to the media scanner as they are, and nothing new is written to
    // the animation directory.
    showShare("/x/stored");
    a.findViewById(R.id.share_gallery).performClick();
    TestUtils.idleUntil(60000, () -> getSavedPaths().size() == 2);
    assertEquals(new HashSet<>(Arrays.asList("/x/stored.gif", "/x/stored.mp4")), getSavedPaths());
    assertEquals(0, Animations.getAnimationDirectory(a).list().length);
  }

  @Test public void aboutShowsItsTextsAndGoesHome() {
    start();
    a.findViewById(R.id.about_button).performClick();
    assertEquals("About Emotar", text(R.id.about_app_title));
    assertEquals("Emotar turns your avatar into animated emoticons to share.",
        text(R.id.about_app_text));
    // The texts and version come from the app's resources.
    assertEquals("1.2.2", text(R.id.about_app_version));
    a.findViewById(R.id.home_button).performClick();
    assertTrue(screen() instanceof HomeScreen);
    assertTrue(a.findViewById(R.id.download_view) != null);
  }

  @Test public void backClosesAlertThenDialogThenGoesUp() {
    start();
    // Shows ShareScreen and forces the progress, alert and share dialog visible at once.
    a.mFlow.goTo(new ShareScreen("none"));
    View progress = a.findViewById(R.id.face_progress);
    View alert = a.findViewById(R.id.alert_dialog);
    View dialog = a.findViewById(R.id.share_dialog);
    progress.setVisibility(View.VISIBLE);
    alert.setVisibility(View.VISIBLE);
    dialog.setVisibility(View.VISIBLE);
    // While progress is shown, back leaves the alert open. Once it is hidden, each back closes the
    // alert, then the dialog, then leaves ShareScreen for home, and finally finishes.
    a.onBackPressed();
    assertEquals(View.VISIBLE, alert.getVisibility());
    progress.setVisibility(View.GONE);
    a.onBackPressed();
    assertEquals(View.GONE, alert.getVisibility());
    assertEquals(View.VISIBLE, dialog.getVisibility());
    a.onBackPressed();
    assertEquals(View.GONE, dialog.getVisibility());
    assertTrue(screen() instanceof ShareScreen);
    a.onBackPressed();
    assertTrue(screen() instanceof HomeScreen);
    a.onBackPressed();
    assertTrue(a.isFinishing());
  }

  @Test public void shareScreenGoesThroughAParcel() {
    // Write, rewind and read back, then write the copy again. Its first string must be the id
    // "a1".
    Parcel p = Parcel.obtain();
    new ShareScreen("a1").writeToParcel(p, 0);
    p.setDataPosition(0);
    ShareScreen screen = ShareScreen.CREATOR.createFromParcel(p);
    p = Parcel.obtain();
    screen.writeToParcel(p, 0);
    p.setDataPosition(0);
    assertEquals("a1", p.readString());
  }

  /** Pins avatar a1 (with a bundled body and, unless null, stored base.gif and base.mp4). */
  private Avatar showShare(String base) throws Exception {
    Avatar avatar = new Avatar();
    avatar.setObjectId("a1");
    avatar.setBody(Body.createFromLocalUri(Uri.parse("file:///android_asset/emoticon/basic/smile.emt"),
        DesignCollection.createFromLocalUri(Uri.parse("file:///android_asset/info/basic.info"))));
    if (base != null) {
      avatar.setGif(Uri.fromFile(new File(base + ".gif")));
      avatar.setMP4(Uri.fromFile(new File(base + ".mp4")));
    }
    avatar.pin();
    start();
    TestUtils.tapItem(a, R.id.home_avatars, 0);
    return avatar;
  }

  private Object screen() {
    // The screen at the top of the Flow backstack.
    return a.mFlow.getBackstack().current().getScreen();
  }

  private String text(int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }
}
