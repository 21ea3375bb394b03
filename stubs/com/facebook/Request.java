// Stands in for the Facebook SDK 3 Request (the SDK 3 AAR needs an unserved support library, so it
// is not served here). Nothing is sent anywhere: executeAsync answers on the main looper with a
// Response that carries this request, and an error when its session is not opened. Test hook:
// getLastExecuted() / clearLastExecuted().
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
  private static Request sLastExecuted;

  private final Session mSession;
  private final String mGraphPath;
  private final Bundle mParameters;
  private final HttpMethod mHttpMethod;
  private final Callback mCallback;

  public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
      Callback callback) {
    mSession = session;
    mGraphPath = graphPath;
    mParameters = parameters;
    mHttpMethod = httpMethod;
    mCallback = callback;
  }

  public String getGraphPath() {
    return mGraphPath;
  }

  public Bundle getParameters() {
    return mParameters;
  }

  public HttpMethod getHttpMethod() {
    return mHttpMethod;
  }

  public void executeAsync() {
    sLastExecuted = this;
    FacebookRequestError error = mSession != null && mSession.isOpened()
        ? null : new FacebookRequestError("Session is not opened");
    final Response response = new Response(this, error);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (mCallback != null) {
          mCallback.onCompleted(response);
        }
      }
    });
  }

  /** Test hook: the request that executeAsync last ran, or null. */
  public static Request getLastExecuted() {
    return sLastExecuted;
  }

  /** Test hook: forgets the last executed request. */
  public static void clearLastExecuted() {
    sLastExecuted = null;
  }

  public interface Callback {
    void onCompleted(Response response);
  }
}
