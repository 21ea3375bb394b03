/*
 * Static helpers for build flavor checks, installed-package lookups, opening a store page, and
 * vetting a calling package. A caller counts as authorized only when its package name matches and
 * the Base64 SHA-1 digest of one of its signing certificates is in a supplied list. Package
 * lookups go through the given PackageManager and report failures as false or null rather than
 * throwing.
 */
package com.drarevio.emotar.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class Applications {
    public static boolean isForProductionRelease() {
        return "release".equals("release");
    }

    public static boolean isForChina() {
        return TextUtils.equals("china", "china");
    }

    public static boolean isForGlobal() {
        return TextUtils.equals("china", "global");
    }

    public static boolean isGooglePlusInstalled(PackageManager pm) {
        return isInstalled(pm, "com.google.android.apps.plus");
    }

    public static boolean isOmletInstalled(PackageManager pm) {
        return isInstalled(pm, "mobisocial.omlet");
    }

    public static boolean isInstagramInstalled(PackageManager pm) {
        return isInstalled(pm, "com.instagram.android");
    }

    public static boolean isQQInstalled(PackageManager pm) {
        return isInstalled(pm, "com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(PackageManager pm) {
        return isInstalled(pm, "com.tencent.mm");
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an absent package, which maps to false;
     * any other runtime failure of the lookup also gives false, logged as a warning.
     */
    public static boolean isInstalled(PackageManager pm, String application) {
        try {
            pm.getApplicationInfo(application, 0);
            return true;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Timber.d(nnfe, "Application %s not installed", application);
        } catch (RuntimeException re) {
            Timber.w(re, "Fail to get application info");
        }
        return false;
    }

    public static void gotoGooglePlay(Context context, String packageId) {
        try {
            // The market scheme opens a store app; if starting it throws, e.g. because no activity
            // handles that scheme, the same id is opened on the store's web page instead. A
            // failure of that second attempt is not caught.
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details")
                                    .buildUpon()
                                    .appendQueryParameter("id", packageId).build()
                    )
            );
        } catch (Exception e) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details")
                                    .buildUpon()
                                    .appendQueryParameter("id", packageId).build()
                    )
            );
        }
    }

    /**
     * check whether caller is emotar creator, the control point of invoking emotar creator
     */
    public static boolean isCalledFromHTCAvatar(PackageManager pm, ComponentName componentName, Map<String, List<String>> keyMap) {
        // Both the package name and a signature check must pass. The list comes from keyMap under
        // that same package name, and a missing entry gives null, which isAuthorizedPackage
        // rejects.
        return isSamePackage(componentName, "com.htc.avatar")
                && isCallerAuthorized(pm, componentName, keyMap.get("com.htc.avatar"));
    }

    public static boolean isCalledForEmotarCreator(PackageManager pm, ComponentName componentName, Map<String, List<String>> keyMap) {
        return isCalledFromHTCAvatar(pm, componentName, keyMap);
    }

    private static boolean isSamePackage(ComponentName componentName, String packageName) {
        return TextUtils.equals(componentName.getPackageName(), packageName);
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName) {
        PackageInfo pi = null;
        try {
            // GET_SIGNATURES fills packageInfo.signatures, which isAuthorizedPackage reads; an
            // unknown package yields null.
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi;
    }

    public static boolean isCallerAuthorized(PackageManager pm, ComponentName componentName, List<String> sigs) {
        return isAuthorizedPackage(getPackageInfo(pm, componentName.getPackageName()), sigs);
    }

    public static boolean isAuthorizedPackage(PackageInfo packageInfo, List<String> sigs) {
        // Null package info, no signatures, or a null or empty list all mean not authorized.
        if (packageInfo == null || packageInfo.signatures == null || sigs == null || sigs.isEmpty()) {
            return false;
        }

        for (Signature signature : packageInfo.signatures) {
            MessageDigest md;
            try {
                // If SHA-1 is unavailable, the loop stops and the method returns false.
                md = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                break;
            }

            md.reset();
            md.update(signature.toByteArray());
            // NO_WRAP leaves no trailing newline, so the encoded digest must match a list entry
            // exactly.
            String sigBase64 = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            // Any one matching certificate is enough.
            if (sigs.contains(sigBase64)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Private constructor: only the static members are meant to be used.
     */
    private Applications() {}
}
