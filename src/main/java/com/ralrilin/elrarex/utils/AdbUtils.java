/*
 * Controls whether the Android debug bridge daemon runs on a managed device, using two controls:
 * the DISALLOW_DEBUGGING_FEATURES user restriction set through DevicePolicyManager, and the
 * ADB_ENABLED global setting. From Android N on, the restriction is read back from the policy
 * manager; below N, setDebuggingFeaturesDisabled also stores it in "ADB_PREFS" so
 * areDebuggingFeaturesDisabled can read it there. When toggleAdbDaemon turns ADB on with a finite
 * timeout, it writes the setting, records a timestamp in "localPolicyPrefs" and schedules
 * stopAdbDaemonIfWindowExceeded. That later check measures elapsed time from the stored timestamp,
 * not from when the task was scheduled.
 */
package com.ralrilin.elrarex.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
public class AdbUtils {

    private static final String LOG_TAG = "AdbUtils";

    //True if ADB debugging features are disabled.
    //This is independent of whether the ADB daemon (adbd) running or not.
    public static boolean areDebuggingFeaturesDisabled(Context context) {

        // Below Lollipop the restriction API is unavailable, so debugging is reported as not
        // disabled.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        // A missing policy manager is logged as a failure and treated as not disabled.
        if(dpm == null) {
            LoggerKt.logFailure("areDebuggingFeaturesDisabled: failed to access dpm",
                    FailureEvents.systemAccessFailure(LOG_TAG, "Utility", "Adb"));
            return false;
        }

        boolean ret = false;

        // getUserRestrictions exists only from N. Older releases read the flag that
        // setDebuggingFeaturesDisabled saved, which defaults to false when it was never written.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.debug(LOG_TAG, "areDebuggingFeaturesDisabled: reading from dpm");
            try {
                // A SecurityException from this call is logged and leaves the result false.
                ret = dpm.getUserRestrictions(DpcUtils.getAdminComponent(context))
                        .getBoolean(UserManager.DISALLOW_DEBUGGING_FEATURES);
            } catch (SecurityException e) {
                Logger.errorWithThrowable(LOG_TAG, "processOnResumeExtras: Unable to refresh ADB" +
                        " state", e);
            }
        } else {
            Logger.debug(LOG_TAG, "areDebuggingFeaturesDisabled: reading from shared prefs");
            ret = PrefsHelper.getPreferences(context,
                    "ADB_PREFS", Context.MODE_PRIVATE)
                    .getBooleanOrDefault("DEBUGGING_FEATURES_DISALLOWED", false);
        }

        Logger.debug(LOG_TAG, "areDebuggingFeaturesDisabled: " + ret);
        return ret;
    }

    //Enable adb debugging
    public static void enableAdbIfAlphaOrDebug(Context context) {

        // Release builds never turn ADB on here, and nothing else is touched.
        if(DpcUtils.isProdBuild()) {

            Logger.debug(LOG_TAG, "enableAdbIfAlphaOrDebug: not an alpha or debug build... " +
                    "henceforth not enabling adb");
            return;
        }

        // The policy calls below act through the admin component, so without admin or owner rights
        // the method stops here.
        if(!DpcUtils.isDeviceAdminOrOwner(context)) {
            Logger.debug(LOG_TAG, "enableAdbIfAlphaOrDebug: elevated permissions not enabled");
            return;
        }

        // Clearing the restriction first keeps DISALLOW_DEBUGGING_FEATURES from standing in the
        // way of the start that follows.
        setDebuggingFeaturesDisabled(context, false);
        toggleAdbDaemon(context, true);
    }

    // Sets the time duration for which adb daemon should be allowed
    // It is persisted on disk
    public static void setAdbTimeoutWindow(Context context, long duration) {
        // The duration is in milliseconds, going by the log text.
        Logger.debug(LOG_TAG, "setAdbTimeoutWindow: " + duration + " ms");
        PrefsHelper.getPreferences(context,
                "localPolicyPrefs", Context.MODE_PRIVATE)
                .edit()
                .putLong("adbTimeout", duration);
    }

    /**
     * True adds DISALLOW_DEBUGGING_FEATURES for the admin component and false clears it. Below
     * Lollipop, or without a policy manager, nothing changes.
     */
    public static void setDebuggingFeaturesDisabled(Context context, boolean shouldDisable) {

        Logger.debug(LOG_TAG, "setDebuggingFeaturesDisabled: " + shouldDisable);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(LOG_TAG, "setDebuggingFeaturesDisabled: api unsupported");
            return;
        }

        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        if(dpm == null) {
            LoggerKt.logFailure("setDebuggingFeaturesDisabled: failed to access dpm",
                    FailureEvents.systemAccessFailure(LOG_TAG, "Utility", "Adb"));
            return;
        }

        if(shouldDisable) {
            dpm.addUserRestriction(DpcUtils.getAdminComponent(context),
                    UserManager.DISALLOW_DEBUGGING_FEATURES);
        } else {
            dpm.clearUserRestriction(DpcUtils.getAdminComponent(context),
                    UserManager.DISALLOW_DEBUGGING_FEATURES);
        }

        // Below N the value is also mirrored into "ADB_PREFS", because
        // areDebuggingFeaturesDisabled cannot query the restriction there.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.debug(LOG_TAG, "setDebuggingFeaturesDisabled: saving in shared prefs");
            PrefsHelper.getPreferences(context, "ADB_PREFS", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("DEBUGGING_FEATURES_DISALLOWED", shouldDisable);

        }
    }

    /**
     * Turns ADB off once the window that started at the last toggle has passed. It returns early
     * when policy already disables debugging, when ADB is already off, on release builds, or when
     * the timeout is -1, which means unlimited.
     */
    public static void stopAdbDaemonIfWindowExceeded(Context context) {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if(areDebuggingFeaturesDisabled(context)) {
            Logger.info(LOG_TAG, "stopAdbDaemonIfWindowExceeded: already disabled by policy");
            return;
        }

        if(!CommonsUtils.isAdbEnabled(context)) {
            Logger.info(LOG_TAG, "stopAdbDaemonIfWindowExceeded: already stopped");
            return;
        }

        if(DpcUtils.isProdBuild()) {
            Logger.debug(LOG_TAG, "stopAdbDaemonIfWindowExceeded: not applicable");
            return;
        }

        SharedDataWrapper localPrefs = PrefsHelper.getPreferences(context, "localPolicyPrefs",
                Context.MODE_PRIVATE);

        final long timeout = CommonsUtils.getAdbTimeout(context);
        final boolean shouldKeepAdbOnIndefinitely = timeout == -1;

        if(shouldKeepAdbOnIndefinitely) {
            Logger
                    .debug(LOG_TAG, "stopAdbDaemonIfWindowExceeded: auto-stop prevented, indefinite ADB access allowed");
            return;
        }

        // A missing timestamp defaults to 0, so the elapsed time is the whole epoch time and any
        // ordinary timeout counts as exceeded. Example: with a timeout of 3,600,000 and a stamp at
        // 10:00:00, a check at 11:00:01 gives 3,601,000, which is over the limit, so ADB stops. At
        // exactly 11:00:00 the elapsed time equals the timeout and ADB stays on, because the
        // comparison is strict.
        long startTime = localPrefs
                .getLongOrDefault("adbStateChangeTimeStamp", 0L);

        if((System.currentTimeMillis() - startTime) > timeout) {
            Logger.debug(LOG_TAG, "stopAdbDaemonIfWindowExceeded: adb timeout window of " + timeout +
                    " ms exceeded, stopping");
            toggleAdbDaemon(context, false);
            return;
        }

        Logger.debug(LOG_TAG, "stopAdbDaemonIfWindowExceeded: window not expired yet");
    }

    // Return true if the desired state matches with the current state
    public static boolean toggleAdbDaemon(Context context, boolean state) {
        // This form always asks for the new state to be reported to the cloud.
        return toggleAdbDaemon(context, state, true);
    }

    /**
     * Returns false below Lollipop, for a stop request on a release build, without a policy
     * manager, when the read-back value does not match, or on a RuntimeException. sendBackUpdate
     * decides whether sendAdbStatusToCloud runs after a successful change and after the scheduled
     * check.
     */
    public static boolean
    toggleAdbDaemon(Context context, boolean state, boolean sendBackUpdate) {

        Logger.debug(LOG_TAG, "toggleAdbDaemon: " + state);
        // The scheduled task captures this context and may run long after the caller's context is
        // gone, so the application context is used.
        final Context contextApp = context.getApplicationContext();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(LOG_TAG, "toggleAdbDaemon: api not supported");
            return false;
        }

        try {

            // On release builds only stop requests end here; start requests carry on.
            if(!state && DpcUtils.isProdBuild()) {
                Logger.debug(LOG_TAG,"toggleAdbDaemon: can not stop daemon, not applicable");
                return false;
            }

            // An unchanged state returns before the setting or the timestamp is written, so a
            // repeated start neither restarts the window nor schedules another stop.
            if (CommonsUtils.isAdbEnabled(contextApp) == state) {
                Logger.debug(LOG_TAG, "toggleAdbDaemon: already in same state");
                return true;
            }

            if (areDebuggingFeaturesDisabled(contextApp)) {

                // On release builds the restriction is lifted outright.
                if(DpcUtils.isProdBuild()) {
                    Logger.debug(LOG_TAG, "toggleAdbDaemon: clearing non-applicable policy");
                    setDebuggingFeaturesDisabled(contextApp, false);

                } else if(state) {
                    // We want to start the daemon
                    // it is disabled by policy
                    Logger.debug(LOG_TAG,"toggleAdbDaemon: can not start, disabled by policy");
                }
            }

            DevicePolicyManager dpm = (DevicePolicyManager)
                    contextApp.getSystemService(Context.DEVICE_POLICY_SERVICE);

            if (dpm == null) {
                Logger.debug(LOG_TAG, "toggleAdbDaemon: failed to access dpm");
                return false;
            }

            // ADB_ENABLED holds "1" for on and "0" for off.
            String value = state ? "1" : "0";

            // The value is written through the admin component, then read back from
            // Settings.Global. The result is true only when the stored string equals the value,
            // and a missing entry gives false.
            dpm.setGlobalSetting(DpcUtils.getAdminComponent(contextApp),
                    Settings.Global.ADB_ENABLED, value);

            //Check if whether adb state correctly set
            boolean result = value.equals(
                    Settings.Global.getString(contextApp.getContentResolver(),
                            Settings.Global.ADB_ENABLED));

            Logger.debug(LOG_TAG, "toggleAdbDaemon: result = " + result);

            // The timestamp is written whether or not the read-back matched, and it marks the
            // start of the window that stopAdbDaemonIfWindowExceeded measures.
            PrefsHelper
                    .getPreferences(contextApp, "localPolicyPrefs", Context.MODE_PRIVATE
                    ).edit()
                    .putLong("adbStateChangeTimeStamp",
                            System.currentTimeMillis());

            if (result) {

                if (sendBackUpdate) {
                    DpcUtils.sendAdbStatusToCloud(contextApp);
                }

                final long timeout = CommonsUtils.getAdbTimeout(contextApp);
                final boolean shouldKeepAdbOnIndefinitely = timeout == -1;

                // An unlimited timeout or a stop request needs no scheduled stop.
                if (shouldKeepAdbOnIndefinitely || !state) {
                    return true;
                }

                // schedule Runnable
                ExecutorUtils.scheduleDelayed(() -> {
                    // The scheduled task checks against the latest stored timestamp. Example: with
                    // a 60,000 ms timeout, ADB is enabled at 0 s, turned off at 30 s and on again
                    // at 40 s. The first task fires at 60 s, sees 20,000 ms elapsed and leaves ADB
                    // on.
                    Logger.debug(LOG_TAG, "adb daemon window exceeded, stopping daemon");
                    AdbUtils.stopAdbDaemonIfWindowExceeded(contextApp);
                    // The status is sent even when the check left ADB running.
                    if (sendBackUpdate) {
                        DpcUtils.sendAdbStatusToCloud(contextApp);
                    }
                }, CommonsUtils.getAdbTimeout(contextApp));
            }

            return result;

        } catch (RuntimeException e) {
            // Runtime failures from the policy or settings calls are logged at debug level and
            // reported as false.
            Logger.debugWithThrowable(LOG_TAG, "toggleAdbDaemon", e);
        }

        return false;
    }

}
