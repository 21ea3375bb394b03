/*
 * Helpers for bundled assets: one builds a URI that addresses an asset by its path parts, the
 * other copies an asset out to a file on disk.
 */
package com.drarevio.emotar.util;

import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public final class Assets {
  /**
   * E.g. ("hair", "a.jpg") gives file:///android_asset/hair/a.jpg.
   */
  public static Uri generateAssetUri(String... parts) {
    // Files.buildFilePath joins the parts with '/' as given, with no escaping; with no parts at
    // all the result is the asset root itself.
    return Uri.parse("file:///android_asset/" + Files.buildFilePath(parts));
  }

  /**
   * Copies the asset over target, creating its parent directories; any IOException is rethrown
   * as a RuntimeException.
   */
  public static void copyFrom(AssetManager assetManager, String assetPath, File target) {
    InputStream in = null;
    OutputStream out = null;
    try {
      File parent = target.getParentFile();
      // The parent is null when target is a bare relative name; checking isDirectory first keeps
      // an existing directory from failing mkdirs.
      if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
        throw new IOException("cannot create directory " + parent);
      }
      in = assetManager.open(assetPath);
      out = new FileOutputStream(target);
      IOUtils.copy(in, out);
      // Closing inside the try makes a failed flush or close throw and get rethrown; the later
      // closeQuietly is then a no-op.
      out.close();
    } catch (IOException e) {
      throw new RuntimeException(
          String.format("copy asset %s to %s failed", assetPath, target), e);
    } finally {
      IOUtils.closeQuietly(in);
      IOUtils.closeQuietly(out);
    }
  }

  private Assets() {
  }
}
