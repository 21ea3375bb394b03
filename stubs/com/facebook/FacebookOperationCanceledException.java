// Stands in for the Facebook SDK 3 FacebookOperationCanceledException (the SDK 3 AAR needs an
// unserved support library, so it is not served here). A test passes it to Session.report for a
// cancellation.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
  public FacebookOperationCanceledException(String message) {
    super(message);
  }
}
