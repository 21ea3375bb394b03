package com.drarevio.emotar.service.models.transform;

/**
 * Passes expression model file names: those ending in ".exp", in any case.
 */
public class ExpressionModelOnly extends ExtensionOnly {
  public ExpressionModelOnly() {
    super(".exp");
  }
}
