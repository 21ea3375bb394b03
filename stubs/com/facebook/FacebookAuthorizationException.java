// Stands in for the Facebook SDK 3 FacebookAuthorizationException (the SDK 3 AAR needs an unserved
// support library, so it is not served here). A test passes it to Session.report for a refusal.
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
  public FacebookAuthorizationException(String message) {
    super(message);
  }
}
