// Stands in for the Facebook SDK 3 SessionState (the SDK 3 AAR needs an unserved support library,
// so it is not served here).
package com.facebook;

public enum SessionState {
  CREATED,
  OPENING,
  OPENED,
  OPENED_TOKEN_UPDATED,
  CLOSED_LOGIN_FAILED,
  CLOSED
}
