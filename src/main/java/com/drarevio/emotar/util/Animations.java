package com.drarevio.emotar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.RgbToYuv420p;

import timber.log.Timber;

/**
 * Writes the rendered frames as an animated GIF or an H.264 MP4, in the app's animation folder.
 */
public final class Animations {
  private static final String ANIMATION_DIR = "Emotar";
  private static final String DEFAULT_MP4 = "default.mp4";
  private static final String DEFAULT_GIF = "default.gif";
  private static final int GIF_FRAME_DELAY_MS = 100;
  private static final int WATERMARK_MARGIN_DP = 4;

  public enum AnimationType {
    MP4, GIF
  }

  /** The steps of making the animations, posted on the default EventBus. */
  public enum AnimationCreatingProgress {
    RENDERING(0),
    BITMAPS_FETCHING(1),
    AGGREGATED(2),
    START_MP4_PRODUCING(3),
    FINISH_MP4_PRODUCING(4),
    START_GIF_PRODUCING(5),
    FINISH_GIF_PRODUCING(6),
    CREATOR_GIF_PRODUCING(7),
    FINISHED(8);

    private final int mValue;

    AnimationCreatingProgress(int value) {
      mValue = value;
    }

    public int getIntValue() {
      return mValue;
    }

    public void publish() {
      EventBus.getDefault().post(this);
    }
  }

  public static boolean createAnimatedGif(File file, Bitmap... frames) {
    return createAnimatedGif(file, false, null, frames);
  }

  /**
   * Frames play at 10 per second and loop forever; all take the size of the first. The watermark,
   * when not null, is drawn in the bottom right corner of each frame. With recycle the frames are
   * recycled afterwards, whatever the outcome.
   */
  public static boolean createAnimatedGif(File file, boolean recycle, Bitmap watermark,
      Bitmap... frames) {
    boolean created = false;
    OutputStream out = null;
    try {
      checkFrames(frames);
      final int width = frames[0].getWidth();
      final int height = frames[0].getHeight();
      out = new BufferedOutputStream(new FileOutputStream(file));
      GifEncoder encoder = new GifEncoder(out, width, height, 0);
      ImageOptions options = new ImageOptions().setDelay(GIF_FRAME_DELAY_MS, TimeUnit.MILLISECONDS);
      for (Bitmap frame : frames) {
        encoder.addImage(readPixels(frame, width, height, watermark, 1f), width, options);
      }
      encoder.finishEncoding();
      out.close();
      out = null;
      created = true;
    } catch (Exception e) {
      Timber.w(e, "Failed to write gif %s", file);
    } finally {
      closeQuietly(out);
      finish(file, created, recycle, frames);
    }
    return created;
  }

  /**
   * Writes the frames, played loops times in a row, as H.264 at fps frames per second. Odd sizes
   * are cropped to even ones. The watermark, when not null, is drawn in the bottom right corner,
   * with a margin scaled by the density of res when given. With recycle the frames are recycled
   * afterwards, whatever the outcome.
   */
  public static boolean createMP4(File file, int fps, int loops, boolean recycle, Resources res,
      Bitmap watermark, Bitmap... frames) {
    boolean created = false;
    FileChannelWrapper channel = null;
    try {
      checkFrames(frames);
      if (fps <= 0) {
        throw new IllegalArgumentException("fps " + fps);
      }
      final int width = frames[0].getWidth() & ~1;
      final int height = frames[0].getHeight() & ~1;
      if (width == 0 || height == 0) {
        throw new IllegalArgumentException("frames too small: " + width + "x" + height);
      }
      final float density = res == null ? 1f : res.getDisplayMetrics().density;
      Picture[] pictures = new Picture[frames.length];
      for (int i = 0; i < frames.length; i++) {
        pictures[i] = toPicture(readPixels(frames[i], width, height, watermark, density),
            width, height);
      }
      channel = NIOUtils.writableChannel(file);
      SinkImpl sink = SinkImpl.createWithStream(channel, Format.MOV, Codec.H264, null);
      sink.init();
      int frameNo = 0;
      for (int loop = 0; loop < Math.max(1, loops); loop++) {
        for (Picture picture : pictures) {
          Packet packet = Packet.createPacket(null, frameNo, fps, 1, frameNo,
              Packet.FrameType.KEY, null);
          sink.outputVideoFrame(
              new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(picture, 0)));
          frameNo++;
        }
      }
      sink.finish();
      created = true;
    } catch (Exception e) {
      Timber.w(e, "Failed to write mp4 %s", file);
    } finally {
      NIOUtils.closeQuietly(channel);
      finish(file, created, recycle, frames);
    }
    return created;
  }

  /**
   * The app's folder in the shared Pictures folder, created if needed; the gallery shows what it
   * holds once scanned.
   */
  public static File getAnimationDirectory(Context context) {
    File dir = animationDirectory();
    if (!dir.isDirectory() && !dir.mkdirs()) {
      Timber.w("Cannot create %s", dir);
    }
    return dir;
  }

  public static void deleteDefaultMP4() {
    deleteDefault(DEFAULT_MP4);
  }

  public static void deleteDefaultGif() {
    deleteDefault(DEFAULT_GIF);
  }

  private static File animationDirectory() {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        ANIMATION_DIR);
  }

  private static void deleteDefault(String name) {
    File file = new File(animationDirectory(), name);
    if (file.exists() && !file.delete()) {
      Timber.w("Cannot delete %s", file);
    }
  }

  private static void checkFrames(Bitmap[] frames) {
    if (frames == null || frames.length == 0 || frames[0] == null) {
      throw new IllegalArgumentException("no frames");
    }
  }

  /** ARGB pixels of the top left width x height of frame (scaled first if smaller). */
  private static int[] readPixels(Bitmap frame, int width, int height, Bitmap watermark,
      float density) {
    Bitmap source = frame;
    if (frame.getWidth() < width || frame.getHeight() < height) {
      source = Bitmap.createScaledBitmap(frame, width, height, true);
    }
    if (watermark != null) {
      Bitmap marked = source.copy(Bitmap.Config.ARGB_8888, true);
      if (source != frame) {
        source.recycle();
      }
      source = marked;
      float margin = WATERMARK_MARGIN_DP * density;
      new Canvas(source).drawBitmap(watermark, width - watermark.getWidth() - margin,
          height - watermark.getHeight() - margin, null);
    }
    int[] pixels = new int[width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);
    if (source != frame) {
      source.recycle();
    }
    return pixels;
  }

  /**
   * Studio range (16-235) YUV 4:2:0, what players assume for this H.264 stream. The picture is
   * labelled YUV420J only because that is the label jcodec's encoder accepts; its own RGB to
   * YUV420J step (in SequenceEncoder) shifts the colours, so it is not used.
   */
  private static Picture toPicture(int[] pixels, int width, int height) {
    Picture rgb = Picture.create(width, height, ColorSpace.RGB);
    byte[] data = rgb.getPlaneData(0);
    for (int i = 0, j = 0; i < pixels.length; i++) {
      int pixel = pixels[i];
      // jcodec samples are signed: value - 128.
      data[j++] = (byte) (((pixel >> 16) & 0xff) - 128);
      data[j++] = (byte) (((pixel >> 8) & 0xff) - 128);
      data[j++] = (byte) ((pixel & 0xff) - 128);
    }
    Picture yuv = Picture.create(width, height, ColorSpace.YUV420);
    new RgbToYuv420p().transform(rgb, yuv);
    return Picture.createPicture(width, height, yuv.getData(), ColorSpace.YUV420J);
  }

  private static void finish(File file, boolean created, boolean recycle, Bitmap[] frames) {
    if (!created && file != null && file.exists() && !file.delete()) {
      Timber.w("Cannot delete partial %s", file);
    }
    if (recycle && frames != null) {
      for (Bitmap frame : frames) {
        Bitmaps.recycleQuietly(frame);
      }
    }
  }

  private static void closeQuietly(OutputStream out) {
    if (out != null) {
      try {
        out.close();
      } catch (Exception ignored) {
      }
    }
  }

  private Animations() {
  }
}
