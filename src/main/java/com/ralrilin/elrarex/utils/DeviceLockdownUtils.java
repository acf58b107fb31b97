/*
 * Stores a device lockdown flag and message in the "DEVICE_LOCKDOWN_PREFS" preferences and applies
 * that state to the device. lockDown and unlock write both values through setLockDownState, which
 * then calls applyToDevice; applyToDevice reads the flag back from preferences rather than taking
 * it as an argument, so the writes must be readable before it runs. Locking suspends other
 * launchers, disables the status bar and debugging, makes this app the launcher and opens
 * DeviceLockdownActivity; unlocking reverses the first two, restores the stock launcher when
 * DpcUtils.isLauncherLess says so, and opens DashboardActivity. A launcher failure or needed
 * reboot is returned as a result code before any activity starts.
 */
package com.ralrilin.elrarex.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.activities.DeviceLockdownActivity;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.logging2.Logger;
public class DeviceLockdownUtils {
    private static final String TAG = "DeviceLockdownUtils";

    public static String getLockdownMessage(Context context) {
        // Returns null when no message has been stored.
        return PrefsHelper.getPreferences(context, "DEVICE_LOCKDOWN_PREFS", Context.MODE_PRIVATE)
                .getStringOrDefault("DEVICE_LOCKDOWN_MESSAGE", null);
    }

    public static boolean isLockdownEnabled(Context context) {
        return PrefsHelper.getPreferences(context, "DEVICE_LOCKDOWN_PREFS", Context.MODE_PRIVATE)
                .getBooleanOrDefault("DEVICE_LOCKDOWN_STATE", false);
    }

    public static CommonsUtils.ResultCode lockDown(Context context, String message) {
        Logger.debug(TAG, "lockDown");
        return setLockDownState(context, true, message);
    }

    public static CommonsUtils.ResultCode unlock(Context context) {
        Logger.debug(TAG, "unlock");
        // The message is written as null on unlock, replacing the stored lockdown text.
        return setLockDownState(context, false, null);
    }

    private static CommonsUtils.ResultCode setLockDownState(Context context,
                                                    boolean shouldLockDown,
                                                    String message) {
        Logger.debug(TAG, "setLockDownState: "+shouldLockDown+", "+message);
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(context, "DEVICE_LOCKDOWN_PREFS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("DEVICE_LOCKDOWN_STATE", shouldLockDown);
        editor.putString("DEVICE_LOCKDOWN_MESSAGE", message);
        return applyToDevice(context);
    }

    private static CommonsUtils.ResultCode applyToDevice(Context context) {
        if (isLockdownEnabled(context)) {
            Logger.debug(TAG, "applyToDevice: lockdown");
            // Suspension and hardening happen before the launcher change, so they stay in effect
            // even when setDpcAsLauncher returns FAILURE or REBOOT_REQUIRED and the method returns
            // early.
            LauncherUtils.setOtherLaunchersSuspended(context, true);
            setHardenedLockDown(context, true);
            LauncherUtils.LauncherResult result = LauncherUtils.setDpcAsLauncher(context);
            Logger.debug(TAG, "applyToDevice: setDpcAsLauncher: status = "+result);
            // Only FAILURE and REBOOT_REQUIRED return early; any other result falls through to
            // starting the lockdown activity and returning SUCCESS.
            switch (result) {
                case FAILURE:
                    return CommonsUtils.ResultCode.FAILURE;
                case REBOOT_REQUIRED:
                    return CommonsUtils.ResultCode.REBOOT_REQUIRED;
            }
            Logger.debug(TAG, "applyToDevice: launchers configured");
            startLockDownActivity(context);
            Logger.debug(TAG, "applyToDevice: launched lockdown activity");
        } else {
            Logger.debug(TAG, "applyToDevice: unlock");
            LauncherUtils.setOtherLaunchersSuspended(context, false);
            setHardenedLockDown(context, false);
            // Only launcher-less setups revert to the stock launcher; otherwise the launcher is
            // left as it is.
            if (DpcUtils.isLauncherLess(context)) {
                Logger.debug(TAG, "applyToDevice: launcher-less dpc, reverting to stock");
                LauncherUtils.LauncherResult result = LauncherUtils.revertToStockLauncher(context);
                Logger.debug(TAG, "applyToDevice: revertToStockLauncher: status = "+result);
                switch (result) {
                    case FAILURE:
                        return CommonsUtils.ResultCode.FAILURE;
                    case REBOOT_REQUIRED:
                        return CommonsUtils.ResultCode.REBOOT_REQUIRED;
                }
            }
            Logger.debug(TAG, "applyToDevice: launchers configured");
            startMainActivity(context);
            Logger.debug(TAG, "applyToDevice: launched main activity");
        }
        return CommonsUtils.ResultCode.SUCCESS;
    }

    private static void startActivitySafely(Context context,
                                            Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // An intent that no activity resolves is dropped with a log line, so the caller gets no
        // error and no activity starts.
        if ((intent == null) || intent.resolveActivity(packageManager) == null) {
            Logger.debug(TAG, "startActivity: implicit intent can't handle");
            return;
        }
        // setFlags replaces any existing flags; NEW_TASK lets a non-activity context start the
        // activity, and CLEAR_TASK clears the task it lands in first.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void startMainActivity(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        startActivitySafely(context, intent);
        Logger.debug(TAG, "startMainActivity: done");
    }

    public static void startLockDownActivity(Context context) {
        String lockdownMessage = getLockdownMessage(context);
        Intent intent = new Intent(context, DeviceLockdownActivity.class);
        // The message read from preferences, which may be null, travels as the "LOCKDOWN_MESSAGE"
        // extra.
        intent.putExtra("LOCKDOWN_MESSAGE", lockdownMessage);
        startActivitySafely(context, intent);
        Logger.debug(TAG, "startLockDownActivity: done");
    }

    private static void setHardenedLockDown(Context context, boolean lockdown) {
        Logger.debug(TAG, "setHardenedLockDown: "+lockdown);
        DevicePolicyManager devicePolicyManager = DpcUtils.getDevicePolicyManager(context);
        // With no DevicePolicyManager nothing is changed, including the debugging settings below.
        if (devicePolicyManager == null) {
            Logger.debug(TAG, "setHardenedLockDown: failed to access device policy manager");
            return;
        }
        ComponentName adminCN = DpcUtils.getAdminComponent(context);
        // setStatusBarDisabled exists from API 23, so older devices keep their status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.debug(TAG, "setHardenedLockDown: status bar");
            devicePolicyManager.setStatusBarDisabled(adminCN, lockdown);
        }
        Logger.debug(TAG, "setHardenedLockDown: adb");
        // The two debugging calls take opposite values: locking disables debugging features and
        // passes false to toggleAdbDaemon, unlocking does the reverse.
        AdbUtils.setDebuggingFeaturesDisabled(context, lockdown);
        AdbUtils.toggleAdbDaemon(context, !lockdown);
    }
}
