// Stand-in for the old Mortar API (only Mortar 0.19 is served, and it has none of these types).
package mortar;

import android.content.Context;

import dagger.ObjectGraph;

/** Static entry points: the root scope, scope lookup through a Context, and injection. */
public final class Mortar {
  static final String MORTAR_SERVICE = "mortar.MortarScope";

  public static MortarScope createRootScope(boolean validate, ObjectGraph graph) {
    if (validate) {
      graph.validate();
    }
    return new MortarScope(MortarScope.ROOT_NAME, null, graph);
  }

  public static boolean isScopeSystemService(String name) {
    return MORTAR_SERVICE.equals(name);
  }

  /** The scope that the context (or one it wraps) hands out as a system service. */
  public static MortarScope getScope(Context context) {
    MortarScope scope = (MortarScope) context.getSystemService(MORTAR_SERVICE);
    if (scope == null) {
      throw new IllegalArgumentException("No Mortar scope in " + context);
    }
    return scope;
  }

  public static void inject(Context context, Object object) {
    getScope(context).getObjectGraph().inject(object);
  }

  private Mortar() {
  }
}
