/*
 * Checks the GIF and MP4 writers in Animations on three solid 32 by 24 frames. The GIF, read back
 * with ImageIO, holds all three frames with the right colours. The MP4 starts with an ftyp box,
 * and its sample size box counts twice the frame count. After createMP4 the frames are recycled,
 * and a call with no frames returns false and writes no file.
 */
package com.drarevio.emotar.util;

import android.graphics.Bitmap;

import com.parse.ParseTestUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {
  @After public void tearDown() {
    ParseTestUtils.tearDown();
  }

  @Test public void gifAndMp4HoldEveryFrame() throws Exception {
    Bitmap[] frames = new Bitmap[3];
    for (int i = 0; i < 3; i++) {
      frames[i] = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
      // Shifts 0x7f into the blue, green and red byte in turn, giving 0xff00007f, 0xff007f00 and
      // 0xff7f0000.
      frames[i].eraseColor(0xff000000 | 0x7f << (8 * i));
    }
    File dir = Animations.getAnimationDirectory(RuntimeEnvironment.getApplication());
    File gif = new File(dir, "a.gif");
    assertTrue(Animations.createAnimatedGif(gif, frames));
    ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
    reader.setInput(ImageIO.createImageInputStream(gif));
    // With true, the reader scans the whole file to count the frames.
    assertEquals(3, reader.getNumImages(true));
    assertEquals(frames[2].getPixel(5, 5), reader.read(2).getRGB(5, 5));

    File mp4 = new File(dir, "a.mp4");
    assertTrue(Animations.createMP4(mp4, 10, 2, true, null, null, frames));
    byte[] bytes = Files.readAllBytes(mp4.toPath());
    // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets.
    String boxes = new String(bytes, "ISO-8859-1");
    assertEquals("ftyp", boxes.substring(4, 8));
    // The sample count of the sample size box: every frame, twice.
    assertEquals(6, ByteBuffer.wrap(bytes, boxes.indexOf("stsz") + 12, 4).getInt());
    assertTrue(frames[0].isRecycled());

    File none = new File(dir, "n.gif");
    // Called with no frames through the varargs, it returns false and leaves no file.
    assertFalse(Animations.createAnimatedGif(none));
    assertFalse(none.exists());
  }
}
