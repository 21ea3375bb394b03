/*
 * Checks that Intents.share sends the GIF of a video and GIF pair through ACTION_SEND, addressed
 * to one package per source type, or through a chooser for OTHERS. Of four shares the first, with
 * no GIF, starts nothing, so exactly three activities start, as the final null check proves.
 */
package com.drarevio.emotar.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.parse.ParseTestUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest {
  /**
   * Never read from disk; only its file URI is compared.
   */
  private static final File GIF = new File("/x/1.gif");

  @After public void tearDown() {
    ParseTestUtils.tearDown();
  }

  @Test public void eachTargetGetsTheGif() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    File[] files = {new File("/x/1.mp4"), GIF};
    // A null GIF entry starts no activity.
    Intents.share(activity, new File[] {files[0], null}, "S", "C", Intents.SourceType.WECHAT);
    Intents.share(activity, files, "S", "C", Intents.SourceType.WECHAT);
    Intents.share(activity, files, "S", "C", Intents.SourceType.QQ);
    Intents.share(activity, files, "S", "C", Intents.SourceType.OTHERS);
    ShadowActivity shadow = shadowOf(activity);
    // The last started comes first.
    Intent chooser = shadow.getNextStartedActivity();
    // OTHERS starts a chooser whose wrapped send intent names no package.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertSend((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null);
    assertSend(shadow.getNextStartedActivity(), "com.tencent.mobileqq");
    assertSend(shadow.getNextStartedActivity(), "com.tencent.mm");
    assertNull(shadow.getNextStartedActivity());
  }

  /**
   * Every send carries the GIF as image/gif plus the given subject and text; target is the
   * expected package, or null when none is set.
   */
  private static void assertSend(Intent intent, String target) {
    assertEquals(Intent.ACTION_SEND, intent.getAction());
    assertEquals(target, intent.getPackage());
    assertEquals("image/gif", intent.getType());
    assertEquals(Uri.fromFile(GIF), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    assertEquals("S", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("C", intent.getStringExtra(Intent.EXTRA_TEXT));
  }
}
