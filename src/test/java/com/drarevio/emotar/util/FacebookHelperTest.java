package com.drarevio.emotar.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.TestUtils;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.core.MainActivity;
import com.drarevio.emotar.ui.misc.ShareDialogView;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTestUtils;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
  /**
   * Opened by each test itself; the login test replaces it for every round so no callback from an
   * earlier round stays registered.
   */
  private Session s = new Session();
  private FacebookHelper h;
  private ShareDialogView d;
  private File v;

  @Before public void setUp() throws Exception {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityOwner o = new ActivityOwner();
    // The helper reaches its activity through this owner, so the owner must hold one before the
    // helper is built.
    o.takeActivity(a);
    h = new FacebookHelper(o);
    d = new ShareDialogView(a, null);
    v = new File(a.getFilesDir(), "v.mp4");
    // Creates an empty v.mp4, since the upload tests only need the file to exist.
    new FileOutputStream(v).close();
  }

  /**
   * Clears the static sign-in and last request, then lets Parse finish and reset, so the next
   * test's app start begins unsigned and can initialize Parse again.
   */
  @After public void tearDown() {
    ParseFacebookUtils.signOut();
    Request.clearLastExecuted();
    ParseTestUtils.tearDown();
  }

  @Test public void postsTheShareScreensMp4() throws Exception {
    Avatar avatar = new Avatar();
    avatar.setObjectId("a1");
    avatar.pin();
    // Opened with publish_actions already granted, so no permission request comes between the tap
    // and the share dialog.
    s.open("publish_actions");
    ParseFacebookUtils.signIn(s, ParseUser.getCurrentUser());
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The pinned avatar gives the home list an item at position 0 to open.
    TestUtils.tapItem(a, R.id.home_avatars, 0);
    final View dialog = a.findViewById(R.id.share_dialog);
    // One tap before the MP4 is made: the progress shows until the post starts with it.
    a.findViewById(R.id.share_facebook).performClick();
    assertTrue(a.findViewById(R.id.face_progress).isShown());
    // Idles the app for up to 90000 ms until the MP4 is made and the share dialog appears.
    TestUtils.idleUntil(90000, () -> dialog.isShown());
    ((TextView) a.findViewById(R.id.share_dialog_title)).setText("T");
    ((TextView) a.findViewById(R.id.share_dialog_description)).setText("D");
    a.findViewById(R.id.share_dialog_send).performClick();
    Bundle p = Request.getLastExecuted().getParameters();
    assertEquals("me/videos", Request.getLastExecuted().getGraphPath());
    assertEquals("T", p.getString("title"));
    assertEquals("D", p.getString("description"));
    // Title, description and one more entry; any key ending in .mp4 must hold a file descriptor of
    // a non-empty file in the animation directory.
    assertEquals(3, p.size());
    for (String k : p.keySet()) {
      if (k.endsWith(".mp4")) {
        assertTrue(p.get(k) instanceof ParcelFileDescriptor);
        assertTrue(new File(Animations.getAnimationDirectory(a), k).length() > 0);
      }
    }
    // Runs the request callback posted to the main looper; the open session makes it succeed,
    // which shows the toast and hides the dialog.
    idle();
    assertEquals(a.getString(R.string.shared_to_fb), ShadowToast.getTextOfLatestToast());
    assertFalse(dialog.isShown());
    a.onBackPressed();
    assertTrue(a.findViewById(R.id.download_view) != null);
  }

  @Test public void cancelledOrRefusedLoginDropsThePost() {
    for (Exception e : Arrays.asList(new FacebookOperationCanceledException("c"),
        new FacebookAuthorizationException("r"))) {
      s = new Session();
      s.open();
      ParseFacebookUtils.signIn(s, ParseUser.getCurrentUser());
      h.postVideo(d, v);
      // Reporting an exception on the session must end the post: the loading dialog hides at once,
      // and a later grant of publish_actions no longer shows the share dialog.
      s.report(SessionState.OPENED, e);
      assertFalse(h.mLoadingDialog.isShowing());
      s.grant("publish_actions");
      assertEquals(View.GONE, d.getVisibility());
    }
  }

  @Test public void noSessionOnlyHidesTheLoadingDialog() {
    // With no session, posting can only hide the loading dialog; nothing else reacts.
    ParseFacebookUtils.signIn(null, ParseUser.getCurrentUser());
    h.postVideo(d, v);
    assertFalse(h.mLoadingDialog.isShowing());
    assertEquals(View.GONE, d.getVisibility());
  }

  /**
   * An open session without publish_actions makes the helper ask for it; the request is only
   * recorded after idling, and only that exact permission shows the share dialog, as the email
   * grant proves.
   */
  @Test public void missingPermissionIsAskedForThenPosts() {
    s.open();
    ParseFacebookUtils.signIn(s, null);
    h.postVideo(d, v);
    assertTrue(h.mLoadingDialog.isShowing());
    idle();
    assertEquals(Arrays.asList("publish_actions"),
        s.getLastPermissionsRequest().getPermissions());
    s.grant("email");
    assertEquals(View.GONE, d.getVisibility());
    s.grant("publish_actions");
    assertEquals(View.VISIBLE, d.getVisibility());
    assertFalse(h.mLoadingDialog.isShowing());
  }

  @Test public void uploadErrorHidesTheDialogAndAllowsAnotherPost() {
    s.open("publish_actions");
    ParseFacebookUtils.signIn(s, ParseUser.getCurrentUser());
    h.postVideo(d, v);
    s.report(SessionState.CLOSED, null);
    send();
    assertEquals(View.GONE, d.getVisibility());
    assertNull(ShadowToast.getTextOfLatestToast());
    // Reopening reports OPENED, so a second post on the same helper sends and succeeds, with the
    // file keyed by its name.
    s.open();
    h.postVideo(d, v);
    send();
    assertEquals("Shared to Facebook", ShadowToast.getTextOfLatestToast());
    assertTrue(Request.getLastExecuted().getParameters().containsKey("v.mp4"));
  }

  /**
   * Clicks send, then idles so the posted request callback runs before the caller checks results.
   */
  private void send() {
    d.findViewById(R.id.share_dialog_send).performClick();
    idle();
  }

  private static void idle() {
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }
}
