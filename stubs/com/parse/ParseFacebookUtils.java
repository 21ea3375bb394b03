// Stands in for the old Parse Facebook utils (com.parse.ParseFacebookUtils for Facebook SDK 3), which
// were never published. Nobody is signed in: getSession() is null and logIn/link fail with a
// ParseException (OTHER_CAUSE) on the main looper, until a test calls signIn (test hooks: signIn,
// signOut). With a test-given session, logIn and link link the user on the main looper.
package com.parse;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ParseFacebookUtils {
  private static Session sSession;
  private static final List<ParseUser> sLinkedUsers = new ArrayList<ParseUser>();

  private ParseFacebookUtils() {
  }

  public static void initialize(String appId) {
  }

  public static Session getSession() {
    return sSession;
  }

  public static boolean isLinked(ParseUser user) {
    return user != null && sLinkedUsers.contains(user);
  }

  public static void logIn(Collection<String> permissions, Activity activity,
      final LogInCallback callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        ParseUser user = ParseUser.getCurrentUser();
        ParseException error = linkWithSession(user);
        callback.done(error == null ? user : null, error);
      }
    });
  }

  public static void link(final ParseUser user, Collection<String> permissions, Activity activity,
      final SaveCallback callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        callback.done(linkWithSession(user));
      }
    });
  }

  private static ParseException linkWithSession(ParseUser user) {
    if (sSession == null) {
      return new ParseException(ParseException.OTHER_CAUSE, "No Facebook sign-in here");
    }
    if (!sLinkedUsers.contains(user)) {
      sLinkedUsers.add(user);
    }
    return null;
  }

  /** Test hook: makes session the signed-in session (may be null) and links user (if not null). */
  public static void signIn(Session session, ParseUser user) {
    sSession = session;
    if (user != null && !sLinkedUsers.contains(user)) {
      sLinkedUsers.add(user);
    }
  }

  /** Test hook: forgets the session and every link. */
  public static void signOut() {
    sSession = null;
    sLinkedUsers.clear();
  }
}
