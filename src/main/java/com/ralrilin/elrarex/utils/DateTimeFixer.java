package com.ralrilin.elrarex.utils;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.logging2.Logger;

/**
 * Puts a wrong device clock right during onboarding by switching the device to network-provided
 * date and time, which needs the app to be device owner (or hold SET_TIME).
 */
public class DateTimeFixer {
    private static final String TAG = "DateTimeFixer";

    public static boolean hasSetTimePermission(Context context) {
        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        return (dpm != null && dpm.isDeviceOwnerApp(context.getPackageName()))
                || context.checkSelfPermission(Manifest.permission.SET_TIME) == PackageManager.PERMISSION_GRANTED;
    }

    /** Returns true once the device takes its date and time from the network. */
    public static boolean fixSystemDateTime(Context context) {
        try {
            DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
            ComponentName admin = DpcUtils.getAdminComponent(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dpm.setAutoTimeEnabled(admin, true);
            } else {
                dpm.setGlobalSetting(admin, Settings.Global.AUTO_TIME, "1");
            }
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } catch (RuntimeException e) {
            Logger.errorWithThrowable(TAG, "fixSystemDateTime: failed", e);
            return false;
        }
    }
}
