// Stands in for the Facebook SDK 3 Response (the SDK 3 AAR needs an unserved support library, so it
// is not served here). It carries the request it answers and its error, if any.
package com.facebook;

public class Response {
  private final Request mRequest;
  private final FacebookRequestError mError;

  Response(Request request, FacebookRequestError error) {
    mRequest = request;
    mError = error;
  }

  public FacebookRequestError getError() {
    return mError;
  }

  public Request getRequest() {
    return mRequest;
  }
}
