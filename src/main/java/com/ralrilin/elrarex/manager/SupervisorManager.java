/*
 * Lazily created singleton that checks whether a privileged supervisor package is present and
 * fully equipped, reports its feature flags, and binds to its EventInjectionService to hand out an
 * EventInjector. Every static check first calls lacksRequiredPermissions, which needs shell access
 * through ShellPackage.checker and at least one requested signature permission, all of them
 * granted. Feature flags are integers read from the supervisor package's metadata. Callers obtain
 * the interface through enqueueOnRemoteService: a live binder serves the callback at once,
 * otherwise the first queued request starts bindService and later ones wait. onServiceConnected
 * stores the binder and drains both queues; onServiceDisconnected clears the binder and interface,
 * so the next request binds again.
 */
package com.ralrilin.elrarex.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.IBinder;

import app.logging2.Logger;
import app.supervisor.bridge.ShellAccessChecker;
import app.supervisor.bridge.ShellPackage;

import com.ralrilin.eventinjector.EventInjector;

import io.selvarex.commons.CommonsUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class SupervisorManager implements ServiceConnection {

    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile SupervisorManager instance = null;

    public interface SupervisorCallback {
        void onSupervisorBound(EventInjector remoteSupervisor);
    }

    /**
     * Guards pendingCallbacks; deferredCallbacks is guarded by synchronizing on the list itself,
     * so the two queues never contend for one monitor.
     */
    private final Object lock = new Object();
    private final Context appContext;
    /**
     * Ordinary requests waiting for a binding; the first entry added to an empty list is the one
     * that triggers bindService.
     */
    private final ArrayList<SupervisorCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Requests marked as required on boot; they are delivered on a separate executor thread
     * instead of the connection thread.
     */
    private final ArrayList<SupervisorCallback> deferredCallbacks = new ArrayList<>();

    /**
     * Both are written in the connection callbacks and read by callers without a lock, hence
     * volatile; binder is kept only for liveness checks.
     */
    private volatile IBinder binder;
    private volatile EventInjector remoteSupervisor;

    private SupervisorManager(Context context) {
        // The application context is held so the long-lived singleton keeps no reference to a
        // shorter-lived context.
        appContext = context.getApplicationContext();
    }

    /**
     * Like most flag checks here, any metadata value other than -3 counts as supported.
     */
    public static boolean isAppManagementSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "supervisor does not have sufficient privileges to function.");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "app_management_supported");
        return (value != -3);
    }

    public static boolean isAppOpsManagementSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "appops_management_supported");
        return (value != -3);
    }

    /**
     * Passes only when the supervisor is equipped and the model string matches exactly.
     */
    public static boolean isArchosNeonDevice(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "supervisor does not have sufficient privileges to function.");
            return false;
        }
        return Build.MODEL.equals("Archos 101e Neon");
    }

    public static boolean isMobileDataSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.debug("SupervisorManager", "enableMobileDataSupported: supervisor does not have sufficient privileges to function.");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "enable_mobile_data_supported");
        return (value != -3);
    }

    public static boolean isGestureSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "gestureSupported: supervisor not equipped");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "gesture_supported");
        return (value != -3);
    }

    /**
     * Only the context from the first call is used; later callers' contexts are ignored.
     */
    public static SupervisorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SupervisorManager.class) {
                if (instance == null) {
                    instance = new SupervisorManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Same check as isSupervisorCapable and isSupervisorReady: true exactly when
     * lacksRequiredPermissions is false.
     */
    public static boolean isSupervisorFunctional(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "supervisor does not have sufficient privileges to function.");
            return false;
        }
        return true;
    }

    private boolean isBinderDead() {
        // A binder counts as dead if it is missing, reports itself not alive, or fails a ping
        // round trip to the remote process.
        return binder == null || !binder.isBinderAlive() || !binder.pingBinder();
    }

    public static boolean isDateTimeSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "isDateTimeSupported: supervisor does not have sufficient privileges to function.");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "date_time_supported");
        return (value != -3);
    }

    public static boolean isKeyInjectionSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.debug("SupervisorManager", "isFullKeyEventInjectionSupported: supervisor does not have sufficient privileges to function.");
            return false;
        }
        // Read as a version rather than a flag: values 0, 1 or -3 all give false, 2 and above give
        // true.
        int version = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "key_injection_supported");
        return (version >= 2);
    }

    public static boolean isLocaleSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "isLocaleSupported: supervisor does not have sufficient privileges to function.");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "locale_supported");
        return (value != -3);
    }

    public static boolean isNotificationManagementSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "isNotificationManagementSupported: supervisor does not have sufficient privileges to function.");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "notification_mgmt_supported");
        return (value != -3);
    }

    public static boolean isPowerOffSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.debug("SupervisorManager", "isPowerOffSupported: supervisor does not have sufficient privileges to function.");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "power_off_supported");
        return (value != -3);
    }

    public static boolean isPowerSavingExemptionSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.debug("SupervisorManager", "isPowerSavingExemptionSupported: supervisor does not have sufficient privileges to function.");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(),
                "power_saving_exemption_supported");
        // Stricter than the other flags: only the exact value 1 means supported, so -3, 0 or 2 all
        // give false.
        return (1 == value);
    }

    public static boolean isRebootSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "rebootSupported: supervisor does not have sufficient privileges to function.");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "reboot_supported");
        return (value != -3);
    }

    public static boolean isSupervisorCapable(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "supervisor does not have sufficient privileges to function.");
            return false;
        }
        return true;
    }

    /**
     * A null ShellPackage.checker is treated as if the supervisor were absent.
     */
    private static boolean supervisorExists(Context context) {
        String supervisorPackage = CommonsUtils.getOculusSupervisorPackage();
        Logger.debug("SupervisorManager", "supervisorExists: for Supervisor: " + supervisorPackage);

        ShellAccessChecker checker = ShellPackage.checker;
        return checker != null && checker.hasShellAccess(context, supervisorPackage);
    }

    /**
     * Returns true when the supervisor cannot work: it is absent, its package cannot be read, any
     * requested signature permission is not granted, or it requests no signature permission at
     * all.
     */
    public static boolean lacksRequiredPermissions(Context context) {
        if (!supervisorExists(context)) {
            Logger.error("SupervisorManager", "supervisorEquipped: supervisor does not exists!");
            return true;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pi = packageManager.getPackageInfo(CommonsUtils.getOculusSupervisorPackage(), PackageManager.GET_PERMISSIONS);
            String[] permissions = pi.requestedPermissions;
            int[] permissionFlags = pi.requestedPermissionsFlags;

            // The supervisor is equipped only if it holds at least one signature permission and all of them are granted
            boolean isSupervisorEquipped = false;
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    try {
                        // A permission whose definition cannot be looked up is logged and skipped,
                        // so it neither equips nor disqualifies the supervisor.
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permissions[i], 0);
                        boolean required = false;
                        // Before P the raw protectionLevel is masked to its base type, so a
                        // signature permission carrying extra flags still matches. From P on,
                        // getProtection() reduces the level to its base type before comparing.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_SIGNATURE)
                                required = true;
                        } else {
                            if (permissionInfo.getProtection() == PermissionInfo.PROTECTION_SIGNATURE)
                                required = true;
                        }
                        // requestedPermissionsFlags is parallel to requestedPermissions, so index
                        // i gives the grant state of permissions[i].
                        boolean granted = (permissionFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                        if (required) {
                            if (!granted) {
                                Logger.error("SupervisorManager", "Permission " + permissions[i] + " is not granted, supervisor cannot work");
                                return true;
                            } else {
                                isSupervisorEquipped = true;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.errorWithThrowable("SupervisorManager", "supervisorEquipped: permission not found, skipping the permission", e);
                    }
                }
            }
            // Example: two granted signature permissions plus normal ones give false; only normal
            // permissions give true because none marked it equipped.
            return !isSupervisorEquipped;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable("SupervisorManager", "supervisorEquipped: supervisor package not found, something went wrong?", e);
        }

        return true;
    }

    public static boolean isSupervisorReady(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "supervisor does not have sufficient privileges to function.");
            return false;
        }
        return true;
    }

    public static boolean isWifiTetheringSupported(Context context) {
        if (lacksRequiredPermissions(context)) {
            Logger.error("SupervisorManager", "wifiTetheringSupported: supervisor does not have sufficient privileges to function.");
            return false;
        }
        int value = CommonsUtils.getMetaDataInt(context, CommonsUtils.getOculusSupervisorPackage(), "wifi_tethering_supported");
        return (value != -3);
    }

    public boolean requestRemoteService(SupervisorCallback callback) {
        return enqueueOnRemoteService(callback, false);
    }

    /**
     * Returns true when the callback ran immediately or was queued behind a bind that started;
     * false when the supervisor is not capable or bindService refuses. An immediate callback runs
     * on the caller's thread.
     */
    public boolean enqueueOnRemoteService(SupervisorCallback callback, boolean isRequiredOnBoot) {
        if (isSupervisorCapable(appContext)) {
            EventInjector service = remoteSupervisor;
            if (service != null && !isBinderDead()) {
                callback.onSupervisorBound(service);
                return true;
            } else {
                // Every path in this block returns, so boot-required requests never reach the
                // ordinary queue below.
                if (isRequiredOnBoot) {
                    synchronized (deferredCallbacks) {
                        // Re-checked under the monitor because a connection may have completed
                        // between the unlocked check and acquiring the lock.
                        service = remoteSupervisor;
                        if (service != null && !isBinderDead()) {
                            callback.onSupervisorBound(service);
                            return true;
                        }
                        // Only the first request starts a bind; the rest rely on the same pending
                        // connection.
                        if (deferredCallbacks.isEmpty()) {
                            // Only if the list of deferred callbacks is empty do we try to bind to the service and wait
                            deferredCallbacks.add(callback);
                            boolean success;

                            Intent intent = new Intent();
                            intent.setComponent( new ComponentName(CommonsUtils.getOculusSupervisorPackage(), "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService"));
                            success = appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);

                            // Removing the callback keeps the list empty, so the next request
                            // tries to bind again instead of waiting on a bind that never started.
                            if (!success) {
                                // If the binding is already not succeeding, we don't enqueue the callback
                                deferredCallbacks.remove(callback);
                            }
                            return success;

                        }
                        else {
                            Logger.debug("SupervisorManager", "enqueueOnRemoteService: queuing this supervisor request, " + callback);
                            deferredCallbacks.add(callback);
                            return true;
                        }
                    }
                }

                synchronized (lock) {
                    // Same double check as the deferred path, in case onServiceConnected ran while
                    // this thread waited for the lock.
                    service = remoteSupervisor;
                    if (service != null && !isBinderDead()) {
                        callback.onSupervisorBound(service);
                        return true;
                    }
                    if (pendingCallbacks.isEmpty()) {
                        pendingCallbacks.add(callback);
                        boolean success;
                        Intent intent = new Intent();
                        intent.setComponent( new ComponentName(CommonsUtils.getOculusSupervisorPackage(), "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService"));
                        success = appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
                        if (!success) {
                            pendingCallbacks.remove(callback);
                        }
                        return success;
                    } else {
                        Logger.debug("SupervisorManager", "enqueueOnRemoteService: queuing this supervisor request, " + callback);
                        // A bind is already in progress from the first queued request, so this one
                        // only waits for onServiceConnected.
                        pendingCallbacks.add(callback);
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        binder = iBinder;
        // asInterface yields null for a null binder; the error is logged but queued callbacks
        // still run and receive that null.
        remoteSupervisor = EventInjector.Stub.asInterface(iBinder);
        if (remoteSupervisor == null) {
            Logger.error("SupervisorManager", "Received a null binder interface");
        }
        synchronized (lock) {
            // Each pass iterates a copy, so a callback that re-enters enqueueOnRemoteService on
            // this thread and appends to the list does not disturb the iteration; the outer loop
            // picks up such additions.
            while (!pendingCallbacks.isEmpty()) {
                ArrayList<SupervisorCallback> pendingCallbacksCopy = new ArrayList<>(pendingCallbacks);
                for (SupervisorCallback callback : pendingCallbacksCopy) {
                    Logger.debug("SupervisorManager", "onServiceConnected: sending callback to " + callback);
                    pendingCallbacks.remove(callback);
                    callback.onSupervisorBound(remoteSupervisor);
                }
            }
        }
        // Deferred callbacks run on a newly created single-thread executor, so they do not block
        // the connection callback thread while they work.
        Executors.newSingleThreadExecutor().execute(() -> {
            synchronized (deferredCallbacks) {
                while (!deferredCallbacks.isEmpty()) {
                    ArrayList<SupervisorCallback> deferredCallbacksCopy = new ArrayList<>(deferredCallbacks);
                    for (SupervisorCallback callback : deferredCallbacksCopy) {
                        Logger.debug("SupervisorManager", "onServiceConnected: sending callback to " + callback);
                        deferredCallbacks.remove(callback);
                        callback.onSupervisorBound(remoteSupervisor);
                    }
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.error("SupervisorManager", "onServiceDisconnected: supervisor service disconnected.");
        // With both cleared, the next request finds no service and an empty queue and starts a
        // fresh bind.
        binder = null;
        remoteSupervisor = null;
    }
}
