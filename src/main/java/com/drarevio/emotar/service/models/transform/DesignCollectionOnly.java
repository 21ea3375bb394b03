package com.drarevio.emotar.service.models.transform;

/**
 * Passes design collection file names: those ending in ".info", in any case.
 */
public class DesignCollectionOnly extends ExtensionOnly {
  public DesignCollectionOnly() {
    super(".info");
  }
}
