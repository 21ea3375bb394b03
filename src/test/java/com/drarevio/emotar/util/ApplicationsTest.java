/*
 * Checks that a package counts as authorized when one of its signatures' Base64 SHA-1 digests
 * appears in the trusted list, and that every other case is refused.
 */
package com.drarevio.emotar.util;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ApplicationsTest {
  @Test public void authorizesAPackageByTheBase64Sha1OfASignature() {
    PackageInfo info = new PackageInfo();
    info.signatures = new Signature[] {new Signature("02"), new Signature("01")};
    // the Base64 SHA-1 digests of the signatures "01" and "03"
    List<String> trusted = Arrays.asList("x", "v4tFMNjSRt10rFOhNHG7oXlB3/c=");
    // One matching digest is enough: the unmatched entry "x" does not block it, and the order of
    // signatures and entries does not matter.
    assertTrue(Applications.isAuthorizedPackage(info, trusted));
    assertFalse(Applications.isAuthorizedPackage(info,
        Collections.singletonList("mEKSavfKCozKEmBPlFQU8HsB4T0=")));
    // A null or empty trusted list, and null package info, are each refused rather than thrown on.
    assertFalse(Applications.isAuthorizedPackage(info, null));
    assertFalse(Applications.isAuthorizedPackage(info, Collections.<String>emptyList()));
    assertFalse(Applications.isAuthorizedPackage(null, trusted));
  }
}
