/*
 * Shared base class for the app's Parse models. It stores names, links, the model size, install
 * state, a remote id, a default flag and URIs as typed fields. Each URI getter returns null when
 * the stored string is missing. It also provides a lookup that finds a locally stored object by
 * its model URI.
 */
package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.drarevio.emotar.util.Strings;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import hugo.weaving.DebugLog;

import timber.log.Timber;

public abstract class DragonflyParseObject extends ParseObject {
  public String getRawName() {
    return getString("rawName");
  }

  /**
   * Falls back from the raw name to the remote id and then to the Parse object id. The result may
   * still be blank when none of them is set.
   */
  public String getRepresentName() {
    String name = getRawName();
    if (Strings.isBlank(name)) {
      name = getRemoteObjectId();
    }
    if (Strings.isBlank(name)) {
      name = getObjectId();
    }
    return name;
  }

  public String getRawModelLink() {
    return getString("rawLink");
  }

  public void setRawModelLink(String url) {
    // A blank URL leaves any earlier link unchanged.
    if (!Strings.isBlank(url)) {
      put("rawLink", url);
    }
  }

  protected void setModelSize(long size) {
    put("modelSize", size);
  }

  public long getModelSize() {
    return getLong("modelSize");
  }

  public ParseFile getPreview() {
    return getParseFile("preview");
  }

  public int getInstallState() {
    return getInt("installState");
  }

  public void setInstallState(int installState) {
    put("installState", installState);
  }

  public boolean isInstalled() {
    // State 2 means installed. createFromMeta stores 1 for models that are known but not yet
    // installed.
    return getInstallState() == 2;
  }

  public Uri getModelUri() {
    Uri uri = null;
    try {
      // A missing field makes Uri.parse throw on null, and that exception is caught here, so the
      // method returns null.
      uri = Uri.parse(getString("modelUri"));
    } catch (Exception e) {
      // ignore
    }
    return uri;
  }

  public void setModelUri(Uri uri) {
    // The URI must be non-null, because toString is called on it directly.
    put("modelUri", uri.toString());
  }

  public Uri getModelPreviewUri() {
    Uri uri = null;
    try {
      uri = Uri.parse(getString("modelPreviewUri"));
    } catch (Exception e) {
      // ignore
    }
    return uri;
  }

  /**
   * Prefers the stored preview URI. If there is none, it falls back to the URL of the uploaded
   * preview file, and returns null when neither exists.
   */
  public Uri getPreviewUri() {
    Uri uri = getModelPreviewUri();
    if (uri == null) {
      ParseFile file = getPreview();
      if (file != null) {
        try {
          uri = Uri.parse(file.getUrl());
        } catch (Exception e) {
          Timber.d("get preview url %s failed", file.getUrl());
        }
      } else {
        Timber.d("%s preview file is null", getRemoteObjectId());
      }
    }
    return uri;
  }

  public void setModelPreviewUri(Uri uri) {
    put("modelPreviewUri", uri.toString());
  }

  public void setModelPreviewUri(String path) {
    put("modelPreviewUri", path);
  }

  public String getRemoteObjectId() {
    return getString("remoteId");
  }

  protected void setRemoteObjectId(String id) {
    put("remoteId", id);
  }

  public void setSerialNumber(int serialNumber) {
    put("serialNumber", serialNumber);
  }

  public void setDefault(boolean value) {
    put("default_obj", value);
  }

  public boolean isDefault() {
    return getBoolean("default_obj");
  }

  @DebugLog
  public static <T extends DragonflyParseObject> T findLocalByModelUri(Class<T> clazz, Uri uri) {
    T obj = null;
    if (uri != null && clazz != null) {
      try {
        obj = ParseQuery.getQuery(clazz).fromLocalDatastore()
            .whereExists("modelUri")
            .whereEqualTo("modelUri", uri.toString())
            .getFirst();
      } catch (ParseException e) {
        Timber.d("uri not exists: %s", uri);
      }
    }
    return obj;
  }

  public static class ModelInstallState {
  }
}
