// Stand-in for Google Analytics (not served): builders of hit parameter maps, with the
// Measurement Protocol keys the library uses.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
  public static class EventBuilder {
    private final Map<String, String> mParams = new HashMap<String, String>();

    public EventBuilder() {
      mParams.put("&t", "event");
    }

    public EventBuilder setCategory(String category) {
      mParams.put("&ec", category);
      return this;
    }

    public EventBuilder setAction(String action) {
      mParams.put("&ea", action);
      return this;
    }

    public EventBuilder setLabel(String label) {
      mParams.put("&el", label);
      return this;
    }

    public EventBuilder setValue(long value) {
      mParams.put("&ev", Long.toString(value));
      return this;
    }

    public Map<String, String> build() {
      return new HashMap<String, String>(mParams);
    }
  }
}
