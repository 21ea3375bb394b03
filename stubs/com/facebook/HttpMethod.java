// Stands in for the Facebook SDK 3 HttpMethod (the SDK 3 AAR needs an unserved support library, so
// it is not served here).
package com.facebook;

public enum HttpMethod {
  GET,
  POST,
  DELETE
}
