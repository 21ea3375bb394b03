/*
 * A Parse "Body" record for a body model that belongs to a design collection. It is built either
 * from remote metadata, with install state 1, or from a local file URI, with install state 2. Its
 * expression string also stores a derived category. Equality and hashing are based on the model
 * URI.
 */
package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.drarevio.emotar.util.Assets;
import com.drarevio.emotar.util.Strings;
import com.parse.ParseClassName;
import com.parse.ParseQuery;

import org.apache.commons.io.FilenameUtils;

@ParseClassName("Body")
public class Body extends DragonflyParseObject {
  public DesignCollection getDesignCollection() {
    return (DesignCollection) getParseObject("designCollection");
  }

  private void setDesignCollection(DesignCollection designCollection) {
    put("designCollection", designCollection);
  }

  public void setExpression(String expression) {
    // A blank expression is ignored entirely. If the category cannot be resolved, the exception is
    // swallowed and the expression is kept without a category.
    if (!Strings.isBlank(expression)) {
      put("expression", expression);
      try {
        Expressions.Type type = Expressions.Type.getType(expression);
        Expressions.Category category = Expressions.Category.getCategory(type);
        setExpressionCategory(category);
      } catch (Exception e) {
        // ignore
      }
    }
  }

  protected void setExpressionCategory(Expressions.Category category) {
    if (category != null) {
      put("expressionCategory", category.getValue());
    }
  }

  public Expressions.Category getExpressionCategory() {
    return Expressions.Category.get(getInt("expressionCategory"));
  }

  public static Body createFromMeta(String modelId, DesignCollection collection) {
    Body body = new Body();
    body.setRemoteObjectId(modelId);
    body.setDesignCollection(collection);
    // State 1 is reported as not installed by isInstalled, which only accepts 2.
    body.setInstallState(1);
    return body;
  }

  public static Body createFromLocalUri(Uri uri, DesignCollection collection) {
    if (uri == null || collection == null) {
      throw new IllegalArgumentException(
          String.format("create body from null inputs, uri:%s collection:%s", uri, collection));
    }
    String name = uri.getLastPathSegment();
    // For a URI ending in "smile.dat", the model id is "smile", and the preview asset is built
    // from "emoticon", the collection's remote id and "smile.png".
    String modelId = FilenameUtils.removeExtension(name);
    if (Strings.isBlank(modelId)) {
      throw new IllegalArgumentException(String.format("error input of uri: %s", uri));
    }

    Body body = new Body();
    body.setModelUri(uri);
    body.setRemoteObjectId(modelId);
    body.setDesignCollection(collection);
    body.setModelPreviewUri(
        Assets.generateAssetUri("emoticon"//
            , collection.getRemoteObjectId(), modelId + ".png"));
    body.setInstallState(2);
    return body;
  }

  public static ParseQuery<Body> getQuery() {
    return ParseQuery.getQuery(Body.class);
  }

  /**
   * Two bodies are equal only when they share a non-null model URI. A body without a URI equals
   * only itself, which matches hashCode falling back to identity.
   */
  @Override public boolean equals(Object o) {
    return this == o || (o != null && o instanceof Body && getModelUri() != null && getModelUri()
        .equals(((Body) o).getModelUri()));
  }

  @Override public int hashCode() {
    return getModelUri() != null ? getModelUri().hashCode() : super.hashCode();
  }
}
