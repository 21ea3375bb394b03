// Stand-in for the old Mortar API (only Mortar 0.19 is served, and it has none of these types).
package mortar;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds an ObjectGraph; child scopes extend it with a Blueprint's module. */
public class MortarScope {
  static final String ROOT_NAME = "Root";

  private final String mName;
  private final MortarScope mParent;
  private final ObjectGraph mGraph;
  private final Map<String, MortarScope> mChildren = new LinkedHashMap<String, MortarScope>();
  private final List<ViewPresenter<?>> mScoped = new ArrayList<ViewPresenter<?>>();
  private boolean mDestroyed;

  MortarScope(String name, MortarScope parent, ObjectGraph graph) {
    mName = name;
    mParent = parent;
    mGraph = graph;
  }

  public String getName() {
    return mName;
  }

  public ObjectGraph getObjectGraph() {
    return mGraph;
  }

  public boolean isDestroyed() {
    return mDestroyed;
  }

  /** Returns the child of that name, creating it from the blueprint's module if needed. */
  public MortarScope requireChild(Blueprint blueprint) {
    String name = blueprint.getMortarScopeName();
    MortarScope child = mChildren.get(name);
    if (child == null) {
      Object module = blueprint.getDaggerModule();
      ObjectGraph graph = module == null ? mGraph : mGraph.plus(module);
      child = new MortarScope(name, this, graph);
      mChildren.put(name, child);
    }
    return child;
  }

  public MortarScope findChild(String name) {
    return mChildren.get(name);
  }

  public void destroyChild(MortarScope child) {
    if (child.mParent != this) {
      throw new IllegalArgumentException(child.mName + " is not a child of " + mName);
    }
    child.destroy();
  }

  /** Registers a presenter once; it is told now, and again when the scope is destroyed. */
  void register(ViewPresenter<?> scoped) {
    if (mDestroyed) {
      throw new IllegalStateException("Scope " + mName + " is destroyed");
    }
    if (!mScoped.contains(scoped)) {
      mScoped.add(scoped);
      scoped.enterScope(this);
    }
  }

  /** A context whose system services answer with this scope, and whose inflater uses it. */
  public Context createContext(Context parentContext) {
    return new ContextWrapper(parentContext) {
      private LayoutInflater mInflater;

      @Override public Object getSystemService(String name) {
        if (Mortar.isScopeSystemService(name)) {
          return MortarScope.this;
        }
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
          if (mInflater == null) {
            mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
          }
          return mInflater;
        }
        return super.getSystemService(name);
      }
    };
  }

  void destroy() {
    if (mDestroyed) {
      return;
    }
    mDestroyed = true;
    for (MortarScope child : new ArrayList<MortarScope>(mChildren.values())) {
      child.destroy();
    }
    for (ViewPresenter<?> scoped : mScoped) {
      scoped.exitScope();
    }
    mScoped.clear();
    if (mParent != null) {
      mParent.mChildren.remove(mName);
    }
  }
}
