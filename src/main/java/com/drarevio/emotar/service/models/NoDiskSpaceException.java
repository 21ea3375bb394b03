package com.drarevio.emotar.service.models;

import java.io.IOException;

/**
 * Neither storage has room for the models.
 */
public class NoDiskSpaceException extends IOException {
  public NoDiskSpaceException(String message) {
    super(message);
  }
}
