/*
 * Drives the real app start under Robolectric. The test waits until the application has queued a
 * started service, then runs every queued IntentService in start order on the test thread. It then
 * builds MainActivity and waits until the home collection list holds one entry. Finally it prints
 * the view tree under the content root, checks that the home screen holds a DownloadView, and
 * renders that root at 480 by 800 into a PNG. ParseTestUtils.tearDown runs after the test.
 */
package com.drarevio.emotar;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarevio.emotar.ui.core.MainActivity;
import com.drarevio.emotar.ui.view.DownloadView;
import com.parse.ParseTestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric creates DragonflyApp as Android does, then the launcher Activity; this
 * prints the shown screen's view tree and writes its screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @After public void tearDown() {
    ParseTestUtils.tearDown();
  }

  @Test public void showsTheHomeScreen() throws Exception {
    // The services that the start sets going run as Android runs them: the install, then the sync.
    Application app = RuntimeEnvironment.getApplication();
    // Polls for up to 30 seconds, idling the main looper between checks. peekNextStartedService
    // leaves the intent queued, so the loop below still finds it.
    TestUtils.idleUntil(30000, () -> shadowOf(app).peekNextStartedService() != null);
    // getNextStartedService removes each intent as it returns it, so the loop drains the queue in
    // start order. This includes services started while earlier ones are handled, and the loop
    // ends once the queue is empty.
    for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
      // The class is looked up from the intent's component name, so any queued IntentService
      // subclass runs. handleIntent performs its work synchronously before the next intent is
      // taken.
      Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName())
          .asSubclass(IntentService.class), service).create().handleIntent();
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView collections = activity.findViewById(R.id.home_collections);
    // The home list fills through work posted to the main looper, so its count is only read after
    // idling. Exactly one entry is required before the tree is printed.
    TestUtils.idleUntil(10000, () -> collections.getCount() == 1);
    View root = activity.findViewById(android.R.id.content);
    print(root, "");

    // Takes the first child of the content frame, then that view's first child. Both casts throw
    // if those views are not ViewGroups.
    View home = ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0);
    assertNotNull(home.findViewById(R.id.download_view));
    assertEquals(DownloadView.class, home.findViewById(R.id.download_view).getClass());

    // Without a measure and layout pass the views have zero size and draw nothing. EXACTLY fixes
    // the root at the bitmap's 480 by 800.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(shot));
    // The relative path resolves against the working directory. FileOutputStream throws if target
    // does not exist there.
    File file = new File("target/start-screen.png");
    OutputStream out = new FileOutputStream(file);
    // PNG is lossless, so the quality value 100 has no effect on the output.
    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("Screenshot: " + file.getAbsolutePath());
  }

  private static void print(View view, String indent) {
    // Views without an id print no suffix. getResourceEntryName would throw for NO_ID.
    String id = view.getId() == View.NO_ID ? ""
        : " #" + view.getResources().getResourceEntryName(view.getId());
    System.out.println(indent + view.getClass().getName() + id
        + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    // Recurses depth-first, adding two spaces of indent per level of nesting.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
