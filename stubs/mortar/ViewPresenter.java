// Stand-in for the old Mortar API (only Mortar 0.19 is served, and it has none of these types).
package mortar;

import android.os.Bundle;
import android.view.View;

/**
 * Takes and drops its view; on the first view it registers in that view's scope, and it is loaded
 * each time it takes a view.
 */
public class ViewPresenter<V extends View> {
  private V mView;
  private MortarScope mScope;

  public void takeView(V view) {
    if (view == null) {
      throw new NullPointerException("view");
    }
    if (mView != view) {
      mView = view;
      if (mScope == null) {
        Mortar.getScope(view.getContext()).register(this);
      }
      onLoad(null);
    }
  }

  public void dropView(V view) {
    if (view == mView) {
      mView = null;
    }
  }

  protected final V getView() {
    return mView;
  }

  protected void onLoad(Bundle savedInstanceState) {
  }

  void enterScope(MortarScope scope) {
    mScope = scope;
    onEnterScope(scope);
  }

  void exitScope() {
    mScope = null;
    onExitScope();
  }

  protected void onEnterScope(MortarScope scope) {
  }

  protected void onExitScope() {
  }
}
