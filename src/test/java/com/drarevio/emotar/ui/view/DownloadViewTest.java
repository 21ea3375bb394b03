/*
 * Checks the home DownloadView: it formats a collection's model size and posts
 * DownloadViewDismissedEvent only once when dismissed twice. Dismissals is an EventBus subscriber
 * that counts those events.
 */
package com.drarevio.emotar.ui.view;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.ui.core.MainActivity;
import com.parse.ParseTestUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadViewTest {
  /**
   * Public, with a public onEvent, because EventBus finds handler methods by the name onEvent.
   */
  public static class Dismissals {
    public int count;

    public void onEvent(DownloadView.DownloadViewDismissedEvent event) {
      count++;
    }
  }

  @After public void tearDown() {
    ParseTestUtils.tearDown();
  }

  @Test public void showsSizeAndDismissesOnce() {
    DownloadView view = Robolectric.buildActivity(MainActivity.class).setup().get()
        .findViewById(R.id.download_view);
    view.setDownloadContent(
        DesignCollection.createFromMeta("f", Arrays.asList("F", "A", "1", "2", "1536")));
    // The model size 1536 shows as 1536 / 1024 = "1.5 KB".
    assertEquals("1.5 KB", view.mDownloadCollectionSize.getText().toString());

    Dismissals dismissals = new Dismissals();
    EventBus.getDefault().register(dismissals);
    view.show();
    view.dismiss();
    // A second dismiss posts no further event.
    view.dismiss();
    // Unregistering before the assert keeps events from later code out of the count.
    EventBus.getDefault().unregister(dismissals);
    assertEquals(1, dismissals.count);
  }
}
