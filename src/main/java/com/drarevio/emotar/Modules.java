package com.drarevio.emotar;

/** The modules of the application's root object graph. */
final class Modules {
  static Object[] list(DragonflyApp app) {
    return new Object[] {new DragonflyModule(app)};
  }

  private Modules() {
  }
}
