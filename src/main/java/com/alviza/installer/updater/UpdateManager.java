/*
 * Decides, on a high-priority background task, whether to run a round of app updates, then starts
 * them. triggerUpdatesIfApplicable checks remote-config flags in a fixed order: update suspension,
 * then data-usage optimisation while on mobile data (at most once a day), then a Wi-Fi-only rule,
 * and otherwise updates without conditions. triggerAllUpdates updates the supervisor package
 * through the cloud updater, then the remote viewer, then the helper app, then the DPC when an
 * update is available, and records the time. One instance is held statically and keeps the
 * application context.
 */
package com.alviza.installer.updater;

import android.content.Context;
import android.os.Build;

import com.alviza.installer.InstallerHolder;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.UpdateSuspension;

import app.logging2.Logger;

import remoteconfig.RemoteManager;

import java.util.concurrent.TimeUnit;

public class UpdateManager {

    private static final String TAG = "UpdaterService";

    /**
     * Class-level monitor for creating the single instance.
     */
    private static final Object lock = new Object();

    private final Context appContext;

    public static UpdateManager instance;

    private UpdateManager(Context context) {
        // The application context is kept so the long-lived instance does not hold on to an
        // Activity.
        appContext = context.getApplicationContext();
    }


    /**
     * The callback, which may be null, runs after both success and failure, so a caller can chain
     * work whatever the outcome.
     */
    public static void checkRemoteViewerUpdates(Context context, Runnable callback) {
        String remoteViewerPackage = "io.esper.remoteviewer";

        Logger.debug(TAG, "checkRemoteviewerUpdates: Check for remote viewer updates | packageName = " + remoteViewerPackage);

        Updater.getInstance(context).updateRemoteViewer(new Updater.LoggingUpdateListener() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                Logger.errorWithThrowable(TAG, "checkRemoteviewerUpdates: onFailure", e);

                if (callback != null) {
                    Logger.debug(TAG, "checkRemoteviewerUpdates: onFailure: running runnable");
                    callback.run();
                }
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                Logger.debug(TAG, "checkRemoteviewerUpdates: onSuccess");

                if (callback != null) {
                    Logger.debug(TAG, "checkRemoteviewerUpdates: onSuccess: running runnable");
                    callback.run();
                }
            }
        });
    }

    /**
     * The runnable is passed straight through; when it runs is decided by Updater.
     */
    public static void checkSelvarexHelperUpdates(Context context, Runnable runnable) {
        Logger.debug(TAG, "checkSelvarexHelperUpdates: Check for selvarex helper updates");
        Updater
                .getInstance(context)
                .updateHelperThen(runnable);
    }

    /**
     * Double-checked creation: only the first call's context is used, and later calls return the
     * same instance whatever context they pass.
     */
    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UpdateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * True only when the remote flag is on and mobile data is connected; with the flag off it is
     * false without checking the network.
     */
    private boolean isOptimiseDataUsage(Context context) {
        if(RemoteManager.getInstance(context).getBoolean("esper.dpc.optimiseDataUsage", false)) {
            return CommonsUtils.isMobileDataConnected(context);
        }
        return false;
    }

    private static boolean isUpdateInternalAppsOnWifi(Context context) {
        return RemoteManager.getInstance(context).getBoolean("esper.dpc.updateInternalAppsOnWifi", false);
    }

    /**
     * Hidden packages are skipped on API 21 and later; if no installer is registered the update
     * goes ahead.
     */
    private void triggerUpdate(String packageName){
        Logger.debug(TAG, "triggerUpdate: " + packageName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && InstallerHolder.getInstaller() != null
                && InstallerHolder.getInstaller().isPackageHidden(packageName)) {
            Logger.debug(TAG,
                    "triggerUpdate: can not update, hidden package: " + packageName);
            return;
        }
        CloudBasedUpdater.updateCloudBased(appContext, packageName);
    }

    /**
     * The remote viewer check runs only on API 21 and later; the helper is refreshed after its
     * update only when an installer is registered.
     */
    private void triggerAllUpdates(){
        triggerUpdate(CommonsUtils.getOculusSupervisorPackage());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkRemoteViewerUpdates(appContext, null);
        }

        checkSelvarexHelperUpdates(appContext, () -> {
            if (InstallerHolder.getInstaller() != null) {
                InstallerHolder.getInstaller().refreshHelper(appContext);
            }
        });

        updateDpc();
        CommonsUtils.setDpcUpdateTime(appContext, System.currentTimeMillis());
    }

    /**
     * Without a registered installer the DPC step is skipped; the caller still records the update
     * time.
     */
    private void updateDpc() {
        if (InstallerHolder.getInstaller() == null) {
            Logger.debug(TAG, "updateDPC: Installer Interface implementation is null");
            return;
        }

        if (InstallerHolder.getInstaller().isDpcUpdateAvailable(appContext)) {
            InstallerHolder.getInstaller().prepareDpcUpdate(appContext);
            Logger.info(TAG, "Checking for Updating DPC");
            PostProvisioningUpdater.checkDpcUpdate(appContext);
        }
    }

    public void triggerUpdatesIfApplicable() {

        // All decisions and updates run on the high-priority executor, so the caller returns at
        // once.
        ExecutorUtils.runHighPriority(() -> {

            boolean isUpdatesSuspended = false;

            // Suspension counts only when the remote flag allows it; with the flag off, updates
            // are treated as not suspended.
            if (RemoteManager.getInstance(appContext).getBoolean("esper.dpc.sdk.suspendUpdatesAllowed", false)) {
                isUpdatesSuspended = UpdateSuspension.isUpdateSuspended(appContext);
            }

            if (isUpdatesSuspended) {
                Logger.debug(TAG, "DPC update suspension is active. Won't update DPC now.");
            } else if (isOptimiseDataUsage(appContext)) {
                long currentTime = System.currentTimeMillis();
                long lastDpcUpdateTime = CommonsUtils.getDpcUpdateTime(appContext);
                // Throttles to once per day on mobile data. Example: last update 30 hours ago is
                // more than 24 hours, so updates run; 20 hours ago skips this round.
                if ((currentTime - lastDpcUpdateTime) > TimeUnit.DAYS.toMillis(1)) {
                    Logger.debug(TAG, "triggerUpdatesIfApplicable: Handling backward compatibility for updating apps since optimiseDataUsage flag is enabled");
                    triggerAllUpdates();
                    CommonsUtils.setDpcUpdateTime(appContext, System.currentTimeMillis());
                }
            } else if (isUpdateInternalAppsOnWifi(appContext)) {
                boolean isWifiConnected = CommonsUtils.isWifiConnected(appContext);
                Logger.debug(TAG, "triggerUpdatesIfApplicable: update app over wifi flag is enabled, Wifi connected = " + isWifiConnected);
                // With the Wi-Fi rule on and no Wi-Fi, nothing runs this round and no time is
                // recorded.
                if (isWifiConnected) {
                    triggerAllUpdates();
                }
            } else {
                Logger.debug(TAG, "triggerUpdatesIfApplicable");
                // No flag applies, so updates run every time this is called.
                triggerAllUpdates();
            }
        });
    }

}
