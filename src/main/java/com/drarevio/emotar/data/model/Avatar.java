package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

/**
 * Stored as Parse class "Avatar": a body of a design collection, plus the MP4, GIF and snapshot
 * made from it. The file URIs are stored as strings; a missing one reads as null.
 */
@ParseClassName("Avatar")
public class Avatar extends DragonflyParseObject {
  public Body getBody() {
    return (Body) getParseObject("body");
  }

  public void setBody(Body body) {
    put("body", body);
  }

  public DesignCollection getDesignCollection() {
    return (DesignCollection) getParseObject("designCollection");
  }

  public void setDesignCollection(DesignCollection designCollection) {
    put("designCollection", designCollection);
  }

  public Uri getMP4() {
    return getUri("mp4");
  }

  public void setMP4(Uri uri) {
    putUri("mp4", uri);
  }

  public Uri getGif() {
    return getUri("gif");
  }

  public void setGif(Uri uri) {
    putUri("gif", uri);
  }

  public Uri getSnapShotFile() {
    return getUri("snapshot");
  }

  public void setSnapShotFile(Uri uri) {
    putUri("snapshot", uri);
  }

  public static ParseQuery<Avatar> getQuery() {
    return ParseQuery.getQuery(Avatar.class);
  }

  private Uri getUri(String key) {
    String value = getString(key);
    return value == null ? null : Uri.parse(value);
  }

  /**
   * A null URI removes the key.
   */
  private void putUri(String key, Uri uri) {
    if (uri == null) {
      remove(key);
    } else {
      put(key, uri.toString());
    }
  }
}
