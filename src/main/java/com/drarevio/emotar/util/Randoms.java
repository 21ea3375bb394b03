package com.drarevio.emotar.util;

import java.util.Random;

public final class Randoms {
  private static final Random RANDOM = new Random();

  /**
   * One shared generator for the app.
   */
  public static Random getRandom() {
    return RANDOM;
  }

  private Randoms() {
  }
}
