package com.drarevio.emotar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import timber.log.Timber;

public final class Intents {
  public enum SourceType {
    WECHAT(1),
    QQ(2),
    GALLERY(3),
    OTHERS(4),
    HTC_PEOPLE(5);

    private final int mIntValue;

    SourceType(int intValue) {
      mIntValue = intValue;
    }

    public int getIntValue() {
      return mIntValue;
    }
  }

  /**
   * files[0] is the MP4 (may be null), files[1] the GIF. WeChat and QQ are sent the GIF directly,
   * OTHERS opens a chooser for it, and GALLERY (like HTC_PEOPLE) only media-scans the GIF and the
   * MP4 so they show up in the device gallery. Nothing happens without a GIF.
   */
  public static void share(Activity activity, File[] files, String subject, String caption,
      SourceType type) {
    final File gif = files == null || files.length < 2 ? null : files[1];
    if (gif == null) {
      Timber.w("No gif to share to %s", type);
      return;
    }

    switch (type) {
      case WECHAT:
        activity.startActivity(sendGif(gif, subject, caption).setPackage("com.tencent.mm"));
        break;
      case QQ:
        activity.startActivity(sendGif(gif, subject, caption).setPackage("com.tencent.mobileqq"));
        break;
      case GALLERY:
      case HTC_PEOPLE:
        scanAndCallback(activity, gif, new String[] {"image/gif"}, null);
        if (files[0] != null) {
          scanAndCallback(activity, files[0], new String[] {"video/mp4"}, null);
        }
        break;
      default:
        activity.startActivity(Intent.createChooser(sendGif(gif, subject, caption), subject));
        break;
    }
  }

  private static Intent sendGif(File gif, String subject, String caption) {
    return new Intent(Intent.ACTION_SEND)
        .setType("image/gif")
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gif))
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, caption);
  }

  /**
   * Adds file to the media store; listener (may be null) gets its path and content URI once the
   * scan is done.
   */
  public static void scanAndCallback(Context context, File file, String[] mimeTypes,
      MediaScannerConnection.OnScanCompletedListener listener) {
    MediaScannerConnection.scanFile(context, new String[] {file.getPath()}, mimeTypes, listener);
  }

  private Intents() {
  }
}
