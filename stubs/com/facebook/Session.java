// Stands in for the Facebook SDK 3 Session (the SDK 3 AAR needs an unserved support library, so it
// is not served here). A new session is CREATED and holds no permission; only a test's calls open
// it, grant permissions or report an exception (test hooks: open, grant, report,
// getLastPermissionsRequest). Callbacks run at once, on the caller's thread.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
  private final List<String> mPermissions = new ArrayList<String>();
  private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
  private SessionState mState = SessionState.CREATED;
  private NewPermissionsRequest mLastPermissionsRequest;

  public List<String> getPermissions() {
    return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
  }

  public boolean isOpened() {
    return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
  }

  public SessionState getState() {
    return mState;
  }

  /** Only records the request: nothing is granted until a test calls grant. */
  public void requestNewPublishPermissions(NewPermissionsRequest request) {
    mLastPermissionsRequest = request;
  }

  public void addCallback(StatusCallback callback) {
    if (!mCallbacks.contains(callback)) {
      mCallbacks.add(callback);
    }
  }

  public void removeCallback(StatusCallback callback) {
    mCallbacks.remove(callback);
  }

  /** Test hook: opens the session with these permissions and reports OPENED. */
  public void open(String... permissions) {
    mPermissions.addAll(Arrays.asList(permissions));
    report(SessionState.OPENED, null);
  }

  /** Test hook: grants these permissions and reports OPENED_TOKEN_UPDATED. */
  public void grant(String... permissions) {
    mPermissions.addAll(Arrays.asList(permissions));
    report(SessionState.OPENED_TOKEN_UPDATED, null);
  }

  /** Test hook: moves to the state and calls every callback with it and the exception. */
  public void report(SessionState state, Exception exception) {
    mState = state;
    for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
      callback.call(this, state, exception);
    }
  }

  /** Test hook: the last permission request the code made, or null. */
  public NewPermissionsRequest getLastPermissionsRequest() {
    return mLastPermissionsRequest;
  }

  public interface StatusCallback {
    void call(Session session, SessionState state, Exception exception);
  }

  public static class NewPermissionsRequest {
    private final List<String> mPermissions;

    public NewPermissionsRequest(Activity activity, String... permissions) {
      mPermissions = Arrays.asList(permissions);
    }

    /** Test hook: the permissions asked for. */
    public List<String> getPermissions() {
      return mPermissions;
    }
  }
}
