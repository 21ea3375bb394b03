/*
 * Groups the model names for one frame. RendererView reads the face and hair names through
 * ModelResources, and uses FaceReconstruction.getBody() whenever body is null.
 */
package com.drarevio.emotar.ui.renderer;

import com.htc.studio.facereconstruction.FaceReconstruction;

/**
 * The models of one render request. A null body means the body currently loaded in the
 * FaceReconstruction.
 */
public class RenderResources {
  public final ModelResources face;
  public final ModelResources hair;
  public final ModelResources body;

  public RenderResources(ModelResources face, ModelResources hair, ModelResources body) {
    this.face = face;
    this.hair = hair;
    this.body = body;
  }

  public static class ModelResources {
    public final String model;

    public ModelResources(String model) {
      this.model = model;
    }

    /**
     * Takes the face name the FaceReconstruction holds at call time; a later change there is not
     * seen by this object.
     */
    public static ModelResources updateFace(FaceReconstruction faceReconstruction) {
      return new ModelResources(faceReconstruction.getFace());
    }

    public static ModelResources updateHair(FaceReconstruction faceReconstruction) {
      return new ModelResources(faceReconstruction.getHair());
    }
  }
}
