/*
 * Holds the process-wide DpcInterface and debug flag set by init, and offers static helpers for
 * commands. These cover checks on string maps, app-data wiping, a command queue size derived from
 * cores and memory, an intent for the viewer activity, Wi-Fi detection and update suspension.
 * Suspension is gated by remote config read through RemoteManager. suspendUpdates first checks the
 * allowed flag, then either validates the timeout with canSuspendUpdates and saves the window
 * through UpdateSuspension, or ends the suspension and has CommandProcessor process pending
 * commands.
 */
package com.ralrilin.command.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralrilin.command.CommandProcessor;

import io.selvarex.commons.UpdateSuspension;

import remoteconfig.RemoteManager;
import app.logging2.Logger;
import java.util.Map;

public class CommandUtils {
    private static final String TAG = "CommandUtils";

    //DEBUG BUILD FLAG
    public static boolean isDebugBuild;
    /**
     * Null until init is called. getDpcInterface returns it unchanged, so callers that run earlier
     * get null.
     */
    public static DpcInterface dpcInterface;

    /**
     * Both bounds are inclusive and come from remote config, defaulting to 300000 ms (5 min) and
     * 1800000 ms (30 min). For example, 600000 passes, while 200000 and 2000000 fail.
     */
    public static boolean canSuspendUpdates(Context context, long suspendIntervalInMillis) {

        Context appContext = context.getApplicationContext();

        final long minAllowedSuspensionInterval, maxAllowedSuspensionInterval;

        minAllowedSuspensionInterval = getMinSuspendInterval(appContext);
        maxAllowedSuspensionInterval = getMaxSuspendInterval(appContext);

        Logger.debug(TAG, "checkConditionsForUpdateSuspension: " +
                "suspendTimeout provided = " + suspendIntervalInMillis +
                "\nmaxAllowedSuspensionInterval = " + maxAllowedSuspensionInterval +
                "\nminAllowedSuspensionInterval = " + minAllowedSuspensionInterval);
        if (suspendIntervalInMillis > maxAllowedSuspensionInterval) {
            Logger.debug(TAG, "checkConditionsForUpdateSuspension: " +
                    "suspendTimeout is greater than " + maxAllowedSuspensionInterval + ", not allowing suspension!");
            return false;
        } else if (suspendIntervalInMillis < minAllowedSuspensionInterval) {
            Logger.debug(TAG, "checkConditionsForUpdateSuspension: " +
                    "suspendTimeout is less than " + minAllowedSuspensionInterval + ", not allowing suspension!");
            return false;
        }

        Logger.debug(TAG, "checkConditionsForUpdateSuspension: " +
                "suspendTimeout = " + suspendIntervalInMillis + " is within range of " + minAllowedSuspensionInterval + " and " + maxAllowedSuspensionInterval + ", allowing suspension!");
        return true;
    }

    /**
     * A null map, a null key array or an empty key list all return true. Otherwise every key must
     * be present, even if its value is null.
     */
    public static boolean containsAllKeys(Map<String, String> map, String ... keys) {
        if (map == null || keys == null) {
            return true;
        }

        for (String key : keys) {
            if (!map.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like containsAllKeys, but a present key whose value is null or "" also fails.
     */
    public static boolean containsAllNonEmpty(Map<String, String> map, String ... keys) {
        if (map == null || keys == null) {
            return true;
        }

        for (String key : keys) {
            if (!map.containsKey(key) || TextUtils.isEmpty(map.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Interface for acquiring the status of clear application data results.
     */
    public interface ResultCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Only logs and delegates; the callback is handed to wipeAppData, which reports the result
     * through it.
     */
    public static void clearAppData(Context context, String pkg, ResultCallback callback) {
        Logger.debug(TAG, "clearAppData: " + pkg);
        getDpcInterface().wipeAppData(context, pkg, callback);
    }

    public static DpcInterface getDpcInterface() {
        return dpcInterface;
    }
    /**
     * Sizes the queue as 3 per CPU core plus 2 per started GiB of memory above the low-memory
     * threshold. For example, 4 cores, 4 GiB total and a 0.5 GiB threshold leave 3.5 GiB, which
     * rounds up to 4, giving 3*4 + 2*4 = 20. Any exception falls back to 10.
     */
    public static int getMaxCommandQueueSize(Context context) {
        int maxCommandQueueSize = 10;
        int numThreadsInQueue;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            final long totalMemoryFree = memoryInfo.totalMem - memoryInfo.threshold;
            // GB is a double, so the division keeps its fraction before Math.ceil rounds it up.
            final double GB = 1073741824; // 2^30
            final int numCores = Runtime.getRuntime().availableProcessors();
            numThreadsInQueue =  (int) (3 * numCores + 2 * Math.ceil(totalMemoryFree / GB));
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getMaxCommandQueueSize: Exception getting MaxCommandQueueSIze", e);
            return maxCommandQueueSize;
        }

        return numThreadsInQueue;
    }

    /**
     * Helper to build the intent that launches the Remote Viewer app.
     *
     * @param featureName action passed to the Remote Viewer app
     * @return intent to launch feature
     */
    public static Intent buildRemoteViewerIntent(String featureName) {
        // The target activity is fixed by package and class name, so no intent filter is involved
        // in resolving it.
        Intent remoteViewer = new Intent();
        remoteViewer.setClassName("io.esper.remoteviewer", "io.esper.remoteviewer.MainActivity");
        remoteViewer.putExtra("action", featureName);
        remoteViewer.putExtra("device_name", getDpcInterface().getDeviceName());
        remoteViewer.putExtra("device_endpoint", getDpcInterface().getEndpoint());
        // device_endpoint and base_url both carry getEndpoint(), and the auth token goes in
        // token_string.
        remoteViewer.putExtra("base_url", getDpcInterface().getEndpoint());
        remoteViewer.putExtra("token_string", getDpcInterface().getAuthToken());
        // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a non-activity context, and
        // FLAG_ACTIVITY_CLEAR_TASK clears any existing task of that activity before it starts.
        remoteViewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return remoteViewer;
    }

    private static long getMaxSuspendInterval(Context appContext) {
        return RemoteManager.getInstance(appContext).getLong("esper.dpc.sdk.suspendUpdatesAllowedMaxInterval", 1800000L);
    }

    private static long getMinSuspendInterval(Context appContext) {
        return RemoteManager.getInstance(appContext).getLong("esper.dpc.sdk.suspendUpdatesAllowedMinInterval", 300000L);
    }

    public static boolean isSuspendUpdatesAllowed(Context appContext) {
        // Defaults to false, so suspension stays off unless remote config enables it.
        return RemoteManager.getInstance(appContext).getBoolean("esper.dpc.sdk.suspendUpdatesAllowed", false);
    }

    /**
     * Must run before any helper that calls getDpcInterface.
     */
    public static void init(DpcInterface impl, boolean debugBuild) {
        dpcInterface = impl;
        isDebugBuild = debugBuild;
    }

    /**
     *  Suspends updates, can turn on or off suspension state.
     * @param appContext, context used to read the remote config and suspension state.
     * @param isSuspensionState, if false then pending updates (commands) are processed.
     * @param suspendTimeout, delta timesOut for which updates will be suspended.
     */
    public static boolean suspendUpdates (Context appContext, boolean isSuspensionState, long suspendTimeout) {
        // Returns true only when the requested state differs from the stored one and the change
        // was applied. A repeated request, a disallowed config, a failed range check or any
        // exception returns false.
        try {
            if (isSuspendUpdatesAllowed(appContext)) {
                if (isSuspensionState) {
                    if (UpdateSuspension.isUpdateSuspended(appContext)) {
                        Logger.debug(TAG, "suspendUpdates: Update Suspension already active, so returning false.");
                        return false;
                    }

                    //Conditions for suspensionState.
                    if (!canSuspendUpdates(appContext, suspendTimeout)) {
                        Logger.debug(TAG, "suspendUpdates: Conditions for update suspension have failed!");
                        return false;
                    }

                    //Save new suspension state and timeout value.
                    final long currentTime = System.currentTimeMillis();
                    // The window is stored as start plus timeout; for example, a start of 1000 and
                    // a timeout of 600000 ms give an expiry of 601000.
                    final long expiryTime = currentTime + suspendTimeout;
                    UpdateSuspension.saveSuspension(appContext, true, suspendTimeout, currentTime, expiryTime);

                    Logger.debug(TAG, "suspendUpdates: APP_SUSPENSION_STATE: true");
                    Logger.debug(TAG, "suspendUpdates: APP_SUSPENSION_START_TIME: " + currentTime);
                    Logger.debug(TAG, "suspendUpdates: APP_SUSPENSION_END_TIME: " + expiryTime);
                } else {
                    if (!UpdateSuspension.isUpdateSuspended(appContext)) {
                        Logger.debug(TAG, "suspendUpdates: Update Suspension already inactive, so returning false.");
                        return false;
                    }

                    // UpdateSuspension.suspendUpdates runs before processPending, so the stored
                    // state is updated before pending commands are processed.
                    UpdateSuspension.suspendUpdates(appContext);
                    Logger.debug(TAG, "suspendUpdates: APP_SUSPENSION_STATE is false");
                    Logger.debug(TAG, "suspendUpdates: Update Suspension turned off -> processing pending commands.");
                    CommandProcessor.getInstance(appContext).processPending();
                }
                return true;
            } else {
                Logger.error(TAG,"suspendUpdates: Suspend updates not allowed, so returning false | Remote Config not set.");
                return false;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "suspendUpdates: Failed to save state and timeout values", e);
            return false;
        }
    }

    public static boolean isWifiSupported(Context context) {
        return checkWifiSupported(context);
    }

    private static boolean checkWifiSupported(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Without a PackageManager, the device is assumed to support Wi-Fi.
        if (packageManager == null) {
            Logger.debug(TAG, "wiFiSupported: PackageManager is null, returning true");
            return true;
        }
        return packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

}
