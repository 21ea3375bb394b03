package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

/**
 * Stored as Parse class "Head"; the snapshot URI is kept as a string under "snapshot" and reads
 * as null when missing.
 */
@ParseClassName("Head")
public class Head extends DragonflyParseObject {
  public Uri getSnapShotFile() {
    String value = getString("snapshot");
    return value == null ? null : Uri.parse(value);
  }

  public void setSnapShotFile(Uri uri) {
    put("snapshot", uri.toString());
  }

  public static ParseQuery<Head> getQuery() {
    return ParseQuery.getQuery(Head.class);
  }
}
