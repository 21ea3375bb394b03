/*
 * A Parse "Hair" record for a hair model created from a local file URI. It is marked installed,
 * and its gender is derived from the file name. Equality and hashing are based on the model URI,
 * as in Body.
 */
package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.drarevio.emotar.util.Assets;
import com.drarevio.emotar.util.Strings;
import com.parse.ParseClassName;
import com.parse.ParseQuery;

import org.apache.commons.io.FilenameUtils;

@ParseClassName("Hair")
public class Hair extends DragonflyParseObject {
  public void setGender(int gender) {
    put("gender", gender);
  }

  public static Hair createFromLocalUri(Uri uri) {
    if (uri == null) {
      throw new IllegalArgumentException("create hair from null uri");
    }
    String name = uri.getLastPathSegment();
    // For a URI ending in "FemaleLong.obj", the model id is "FemaleLong", and the preview is built
    // from "hair" and "FemaleLong.jpg".
    String modelId = FilenameUtils.removeExtension(name);
    if (Strings.isBlank(modelId)) {
      throw new IllegalArgumentException(String.format("error input of uri: %s", uri));
    }

    Hair hair = new Hair();
    hair.setModelUri(uri);
    hair.setRemoteObjectId(modelId);
    hair
        .setModelPreviewUri(Assets.generateAssetUri("hair", modelId + ".jpg"));
    // The check is case-sensitive: an id containing "Female" gets gender 0, and every other id
    // gets 1.
    hair.setGender(modelId.contains("Female") ? 0 : 1);
    hair.setInstallState(2);
    return hair;
  }

  public static ParseQuery<Hair> getQuery() {
    return ParseQuery.getQuery(Hair.class);
  }

  /**
   * Hair objects without a model URI equal only themselves, which is consistent with the
   * identity-based hashCode fallback.
   */
  @Override public boolean equals(Object o) {
    return this == o || (o != null && o instanceof Hair && getModelUri() != null && getModelUri()
        .equals(((Hair) o).getModelUri()));
  }

  @Override public int hashCode() {
    return getModelUri() != null ? getModelUri().hashCode() : super.hashCode();
  }
}
