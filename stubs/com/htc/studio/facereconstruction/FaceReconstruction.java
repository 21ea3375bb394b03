// Stand-in for the phone maker's native face reconstruction and rendering library: it holds the
// current face, hair and body models and draws a plain placeholder of them, and reads the
// expression name of a 2D material (body model) file.
package com.htc.studio.facereconstruction;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FaceReconstruction {
  private static final String ASSET_PREFIX = "/android_asset/";

  private volatile AssetManager mAssetManager;
  private volatile String mFace = "face";
  private volatile String mHair = "hair";
  private volatile String mBody;

  public FaceReconstruction() {
  }

  public void setAssetManager(AssetManager assetManager, String dataDir) {
    mAssetManager = assetManager;
  }

  public void setLoggingLevel(int level) {
  }

  public void release() {
    mBody = null;
  }

  public String getFace() {
    return mFace;
  }

  public String getHair() {
    return mHair;
  }

  public String getBody() {
    return mBody;
  }

  /** The body model to draw, by name; null draws none. */
  public void loadBody(String body) {
    mBody = body;
  }

  /**
   * The first line of the model file, a file or asset URI; null when it cannot be read.
   */
  public String get2DMaterialExpressionName(Uri fileUri) {
    if (fileUri == null || fileUri.getPath() == null) {
      return null;
    }
    InputStream in = null;
    try {
      String path = fileUri.getPath();
      if (path.startsWith(ASSET_PREFIX)) {
        if (mAssetManager == null) {
          return null;
        }
        in = mAssetManager.open(path.substring(ASSET_PREFIX.length()));
      } else {
        in = new FileInputStream(path);
      }
      String line = new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
      return line == null ? null : line.trim();
    } catch (Exception e) {
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Draws one frame: a solid background, an oval face (with hair when given) that sways with the
   * frame index, and the body name as a label. Safe to call from any thread.
   */
  public void drawFrame(Canvas canvas, String face, String hair, String body, int frameIndex) {
    final int width = canvas.getWidth();
    final int height = canvas.getHeight();
    canvas.drawColor(Color.rgb(250, 226, 120));
    if (face == null) {
      return;
    }
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float offset = (float) Math.sin(frameIndex * Math.PI / 4) * width / 16f;
    final RectF oval = new RectF(width * 0.25f + offset, height * 0.15f,
        width * 0.75f + offset, height * 0.75f);
    if (hair != null) {
      paint.setColor(Color.rgb(90, 60, 40));
      RectF top = new RectF(oval);
      top.inset(-width * 0.03f, -height * 0.04f);
      canvas.drawArc(top, 180, 180, true, paint);
    }
    paint.setColor(Color.rgb(245, 205, 170));
    canvas.drawOval(oval, paint);
    paint.setColor(Color.BLACK);
    canvas.drawCircle(oval.centerX() - oval.width() / 5, oval.centerY() - oval.height() / 8,
        width / 40f + 1, paint);
    canvas.drawCircle(oval.centerX() + oval.width() / 5, oval.centerY() - oval.height() / 8,
        width / 40f + 1, paint);
    if (body != null) {
      paint.setTextSize(height / 12f);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(body, width / 2f, height * 0.92f, paint);
    }
  }
}
