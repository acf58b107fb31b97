/*
 * Tracks per-package activation as booleans keyed by package name in the "authSharedPreferences"
 * preferences.
 */
package com.ralrilin.elrarex.utils;

import android.content.Context;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.logging2.Logger;
public class DeviceSDKAuthorizationUtils {
    private static final String AUTH_PREFERENCE = "authSharedPreferences";
    private static final String TAG = "DeviceSDKAuthorizationUtils";

    public static boolean isActivated(Context context, String packageName) {
        return PrefsHelper.getPreferences(context, AUTH_PREFERENCE, Context.MODE_PRIVATE).getBooleanOrDefault(packageName, false);
    }

    public static void setActivationStatus(Context context, String packageName, boolean value) {
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(context, AUTH_PREFERENCE, Context.MODE_PRIVATE).edit();
        Logger.debug(TAG, "setActivationStatus: " + value + ", packageName " + packageName);
        // Only true is stored; false removes the key, so isActivated falls back to its false
        // default and the file holds only activated packages.
        if (value) {
            editor.putBoolean(packageName, value);
        } else editor.remove(packageName);
    }
}
