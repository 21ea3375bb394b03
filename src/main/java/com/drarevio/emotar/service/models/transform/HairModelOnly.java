package com.drarevio.emotar.service.models.transform;

/**
 * Passes hair model file names: those ending in ".hair", in any case.
 */
public class HairModelOnly extends ExtensionOnly {
  public HairModelOnly() {
    super(".hair");
  }
}
