package com.drarevio.emotar.service.models.transform;

/**
 * Passes body model file names: those ending in ".emt", in any case.
 */
public class BodyModelOnly extends ExtensionOnly {
  public BodyModelOnly() {
    super(".emt");
  }
}
