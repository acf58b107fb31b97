/*
 * Keeps a small record in the shutdown preferences saying whether the last power-off was clean and
 * when it happened. start snapshots the previous session's last-alive time, may clear old records,
 * and launches the alive-tracker thread. A shutdown broadcast stamps a clean shutdown and starts a
 * full status update. onDeviceBooted treats a dirty flag left set as a dirty shutdown and dates it
 * by the last alive time. Record writes hold one static lock, and the static flags describe only
 * the current process.
 */
package com.ralrilin.elrarex.receivers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;
import com.ralrilin.selvarex_monitoring.status.models.ShutDownEvent;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

public class ShutdownTracker extends BaseReceiver {

    private static final Object LOCK = new Object();

    /**
     * Set by saveShutdownEvent and never reset in this class; once it is true, clearShutdownEvent
     * writes dirtyShutdown as false.
     */
    private static boolean isSystemShuttingDown = false;
    /**
     * True once clearShutdownEvent has run in this process; onDeviceBooted then treats the
     * shutdown as clean.
     */
    private static boolean cleared = false;
    /**
     * Makes start run its body only once per process. It also makes onDeviceBooted read
     * lastSessionAliveTimestamp, because lastAliveTimestamp is overwritten every minute after
     * start.
     */
    private static boolean started = false;

    public ShutdownTracker() {
    }

    public ShutdownTracker(Context context) {
        super(context);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        // A second power-off action is matched alongside ACTION_SHUTDOWN and handled the same way
        // below.
        filter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        return filter;
    }

    @Override
    protected void onReceiveInBackground(Context context, Intent intent) {
        super.onReceiveInBackground(context, intent);
        Logger.debug("ShutdownTracker", "onReceiveIntent: " + intent);
        String action = intent.getAction();
        if (Intent.ACTION_SHUTDOWN.equals(action) || "android.intent.action.QUICKBOOT_POWEROFF".equals(action)) {
            Logger.debug("ShutdownTracker", "onReceiveIntent: marking shutdown");
            saveShutdownEvent(context);
            Logger.debug("ShutdownTracker", "onReceiveIntent: marked shutdown");

            PrefsHelper.getPreferences(context, "SPN_LAUNCH_APP_ON_START", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("SPK_APP_LAUNCHED_ON_START", false);

            if (CommonsUtils.isAndroidNougat()) {
                DpcUtils.setShutdownInitiated(context, true);
            }
            new DeviceStatusUpdateTask(context, CommonConstants.UpdateTrigger.DEVICE_SHUTDOWN, CommonConstants.UpdateMode.UPDATE_FULL).startJob();
            Logger.debug("ShutdownTracker", "onReceiveIntent: started status update job");
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void clearShutdownEvent(Context context) {
        // Outside a shutdown, clearing leaves dirtyShutdown true. If power is then lost without a
        // shutdown broadcast, the next boot finds it still true and records a dirty shutdown.
        // saveShutdownEvent sets it to false on a clean power-off.
        synchronized (LOCK) {
            Logger.debug("ShutdownTracker", "clearShutdownEvent: isSystemShuttingDown = " + isSystemShuttingDown);
            SharedDataWrapper.Editor editor = CommonsUtils.getShutdownReceiverPrefs(context).edit();
            editor.remove("shutdownTimestamp");
            editor.putBoolean("syncPending", false);
            // dont mark dirty shutdown when shutdown is in progress
            editor.putBoolean("dirtyShutdown", !isSystemShuttingDown);
            cleared = true;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void onDeviceBooted(Context context) {
        Logger.debug("ShutdownTracker", "deviceBooted");
        // Example: the dirty flag is true and cleared is false, so shutdownTimestamp becomes the
        // previous session's last alive time, or -1 if none was stored, and syncPending is set.
        // The nested clearShutdownEvent call takes LOCK again, which Java's reentrant monitors
        // allow.
        synchronized (LOCK) {
            SharedDataWrapper prefs = CommonsUtils.getShutdownReceiverPrefs(context);
            if (cleared || !prefs.getBooleanOrDefault("dirtyShutdown", false)) {
                if (!CommonsUtils.isSyncPending(context)) {
                    // have cleared only for clean shutdown, dont clear if dirty shutdown
                    // and sync is not missed
                    Logger.debug("ShutdownTracker", "deviceBooted: shutdown was clean, clearing vars now");
                    clearShutdownEvent(context);
                }
            } else {
                // set shutdown time to the last time the app was alive
                // and set sync to be pending
                // last alive records last time when app was alive & updated the record
                // in a minute
                String key = started ? "lastSessionAliveTimestamp" : "lastAliveTimestamp";
                long lastAliveTime = prefs.getLongOrDefault(key, -1);
                Logger.debug("ShutdownTracker", "deviceBooted: shutdown was dirty, last alive at " + lastAliveTime);
                SharedDataWrapper.Editor editor = prefs.edit();
                editor.putLong("shutdownTimestamp", lastAliveTime);
                editor.putBoolean("syncPending", true);
            }
        }
    }

    /**
     * Reads without the lock. A missing timestamp comes back as -1, and a missing dirty flag as
     * false.
     */
    public static ShutDownEvent getShutdownEvent(Context context) {
        SharedDataWrapper prefs = CommonsUtils.getShutdownReceiverPrefs(context);
        return new ShutDownEvent(
                prefs.getLongOrDefault("shutdownTimestamp", -1),
                prefs.getBooleanOrDefault("dirtyShutdown", false));
    }

    /**
     * Called from the shutdown broadcast. The stored time is the moment of the broadcast, and
     * syncPending stays true until a later clear.
     */
    public static void saveShutdownEvent(Context context) {
        synchronized (LOCK) {
            Logger.debug("ShutdownTracker", "saveShutdownEvent");
            SharedDataWrapper.Editor editor = CommonsUtils.getShutdownReceiverPrefs(context).edit();
            editor.putBoolean("syncPending", true);
            editor.putLong("shutdownTimestamp", System.currentTimeMillis());

            // a recorded shutdown is a clean one
            editor.putBoolean("dirtyShutdown", false);
            isSystemShuttingDown = true;
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void start(Context context) {
        synchronized (LOCK) {
            if (started) {
                Logger.debug("ShutdownTracker", "start: already started, ignoring call");
                return;
            }
            Context appContext = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                new ShutdownTracker(appContext).register();
                Logger.debug("ShutdownTracker", "start: registered receiver");
            }

            // saves precalculated data which would be used on next boot
            SharedDataWrapper.Editor editor = CommonsUtils.getShutdownReceiverPrefs(appContext).edit();
            // Must run before the alive thread starts; otherwise the thread would overwrite
            // lastAliveTimestamp with the current time and the previous session's value would be
            // lost.
            editor.putLong("lastSessionAliveTimestamp",
                    CommonsUtils.getShutdownReceiverPrefs(appContext).getLongOrDefault("lastAliveTimestamp", -1));

            if (!CommonsUtils.isSyncPending(appContext) && !CommonsUtils.getShutdownReceiverPrefs(appContext).getBooleanOrDefault("dirtyShutdown", false)) {
                // only clear pending sync if there is no dirty shutdown pending, this will ensure that shutdown records are preserved.
                Logger.debug("ShutdownTracker", "start: clearing vars");
                clearShutdownEvent(appContext);
            }
            // The thread shares this editor and loops for the life of the process. Calling start
            // again does not launch a second thread, because of the started check.
            Thread aliveTracker = new Thread(new AliveTrackerTask(editor));
            aliveTracker.start();
            Logger.debug("ShutdownTracker", "start: started alive tracker");
            started = true;
        }
    }
}
