/*
 * A Parse "DesignCollection" record describing a collection of models. It can be created from a
 * local file URI or from a list of metadata strings. It tracks how many groups the collection has
 * and how many are installed, and reports install progress as a percentage.
 */
package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.drarevio.emotar.util.Assets;
import com.drarevio.emotar.util.ParseUtils;
import com.drarevio.emotar.util.Strings;
import com.parse.ParseClassName;
import com.parse.ParseQuery;

import hugo.weaving.DebugLog;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

@ParseClassName("DesignCollection")
public class DesignCollection extends DragonflyParseObject {
  public String getCollectionName() {
    return getString("collectionName");
  }

  private void setCollectionName(String collectionName) {
    put("collectionName", ParseUtils.safeString(collectionName));
  }

  public String getAuthorName() {
    return getString("authorName");
  }

  private void setAuthorName(String authorName) {
    put("authorName", ParseUtils.safeString(authorName));
  }

  public int getGroupCount() {
    return getInt("groupTotal");
  }

  public void setGroupCount(int groupCount) {
    put("groupTotal", groupCount);
  }

  public int getGroupInstalled() {
    return getInt("groupInstalled");
  }

  public void setGroupInstalled(int count) {
    put("groupInstalled", count);
  }

  public int getGroupInstallProgress() {
    int groupCount = getGroupCount();
    int groupInstalled = getGroupInstalled();
    // Returning early avoids dividing by zero. The result uses integer division; for example, 3
    // installed of 8 gives 300 / 8 = 37.
    if (groupCount == 0 || groupInstalled == 0) {
      return 0;
    }
    return groupInstalled * 100 / groupCount;
  }

  public static DesignCollection createFromLocalUri(Uri uri) {
    if (uri == null) {
      throw new IllegalArgumentException("create collection from null uri");
    }
    String name = uri.getLastPathSegment();
    String modelId = FilenameUtils.removeExtension(name);
    if (Strings.isBlank(modelId)) {
      throw new IllegalArgumentException(String.format("error input of uri: %s", uri));
    }

    DesignCollection collection = new DesignCollection();
    collection.setRemoteObjectId(modelId);
    collection.setModelUri(uri);
    // Local collections start with no name or author. These values pass through safeString like
    // any other.
    collection.setCollectionName(null);
    collection.setAuthorName(null);
    collection.setModelPreviewUri(
        Assets.generateAssetUri("info", modelId + ".jpg"));
    return collection;
  }

  @DebugLog
  public static DesignCollection createFromMeta(String modelId, List<String> metas) {
    DesignCollection collection = new DesignCollection();
    collection.setRemoteObjectId(modelId);
    collection.setCollectionName(metas.get(0));
    collection.setAuthorName(metas.get(1));
    collection.setSerialNumber(Integer.parseInt(metas.get(2)));
    collection.setGroupCount(Integer.parseInt(metas.get(3)));
    // The size is parsed as an int and then widened to long, so values above Integer.MAX_VALUE
    // fail to parse.
    collection.setModelSize(Integer.parseInt(metas.get(4)));
    collection.setInstallState(1);
    return collection;
  }

  public static ParseQuery<DesignCollection> getQuery() {
    return ParseQuery.getQuery(DesignCollection.class);
  }
}
