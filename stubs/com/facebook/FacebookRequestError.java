// Stands in for the Facebook SDK 3 FacebookRequestError (the SDK 3 AAR needs an unserved support
// library, so it is not served here).
package com.facebook;

public class FacebookRequestError {
  private final String mErrorMessage;

  FacebookRequestError(String errorMessage) {
    mErrorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return mErrorMessage;
  }
}
