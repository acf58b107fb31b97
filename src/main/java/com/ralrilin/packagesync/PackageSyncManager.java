package com.ralrilin.packagesync;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.dpcparams.DpcParams;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton that keeps the cloud app list in step with the device. All sync work is serialized on
 * lock, and local pending-sync flags decide what gets sent.
 */
public class PackageSyncManager {
    private static PackageSyncManager instance;
    /**
     * Taken again while already held: syncPending calls syncAll and back, and the main-thread task
     * calls syncPending. Java monitors are reentrant, so this does not deadlock.
     */
    private final Object lock = new Object();

    private static final String LOG_TAG = "PackageSyncManager";

    private PackageSyncManager() {
    }

    /**
     * Lets runAndNotify wrap syncAll and syncPending, which both throw IOException.
     */
    private interface BooleanAction {
        boolean perform() throws IOException;
    }

    private static ApplicationInfoDaoWrapper database() {
        return ApplicationInfoDaoWrapper.getInstance(SelvarexApplication.getContext());
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized PackageSyncManager getInstance() {
        if (instance == null) {
            instance = new PackageSyncManager();
        }
        return instance;
    }

    /**
     * Returns true if the cloud reset of package sync has already happened for
     * this device.
     */
    private boolean isCloudResetDone() {
        // Defaults to false, so the first sync on a device always goes through syncAll.
        Context context = SelvarexApplication.getContext();
        return PrefsHelper.getPreferences(context, "PackageSyncManagerSharedPrefs", Context.MODE_PRIVATE)
                .getBooleanOrDefault("cloudResetDone", /*defValue=*/false);
    }

    private void doMarkPendingAndSync(final String pkgName, SyncCallback cb) {
        // While a migration is in progress nothing is marked and cb is never called. Otherwise the
        // work is handed to a background thread and cb is notified from there.
        if (ApplicationInfoDaoWrapper.isMigrationInProgress()) {
            Logger.verbose(LOG_TAG, "markPendingAndSync: skipping sync due to migration in progress");
            return;
        }

        ExecutorUtils.runDefault(() -> {
            Logger.verbose(LOG_TAG, "markPendingAndSync: waiting for lock");
            Logger.verbose(LOG_TAG, "markPendingAndSync: for package: " + pkgName);
            synchronized (lock) {
                Logger.verbose(LOG_TAG, "markPendingAndSync: lock acquired");
                Logger.verbose(LOG_TAG, "markPendingAndSync: for package: " + pkgName);

                // Only packages that already have a row are flagged. A package without a row is
                // still sent, because syncInstalls treats a missing state as pending.
                PendingSyncState state = database().getPackageStatus(pkgName);
                if (state != null) {
                    Logger.verbose(LOG_TAG, "markPendingAndSync: sync pending for package: " + pkgName
                            + ": " + state.isSyncPending());

                    // mark the known package as sync pending
                    database().setPackageVersion(pkgName, 1);
                }

                // Re-read only to log the new flag.
                state = database().getPackageStatus(pkgName);
                Logger.verbose(LOG_TAG, "markPendingAndSync: updated sync pending for package: " + pkgName
                        + ": " + (state != null && state.isSyncPending()));
                // Exceptions are reported through onUnsuccessful, never onFailure, so callers of
                // this path see one failure signal.
                try {
                    syncPending();
                } catch (IOException | RuntimeException e) {
                    Logger.debugWithThrowable(LOG_TAG, "markAsSyncPending", e);

                    notifyResult(cb, /*success=*/false);
                    return;
                }
                notifyResult(cb, true);
            }
        });
    }

    /**
     * Clears the pending flag for packages whose deletion the cloud accepted. Empty names are
     * skipped.
     */
    private void markUninstalledAppsSynced(List<String> uninstalledApps) {
        Logger.debug(LOG_TAG, "markSyncStatusForUninstalledApps: " + uninstalledApps);

        ApplicationInfoDaoWrapper dao = database();
        for (String pkgName : uninstalledApps) {
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            // clear the sync pending flag
            dao.setPackageVersion(pkgName, 0);
        }
    }

    /**
     * cb may be null, as from markPendingSync. In that case the result is dropped.
     */
    private void notifyResult(SyncCallback cb, boolean result) {
        if (cb != null) {
            if (result == true) {
                cb.onSuccess();
            } else {
                cb.onUnsuccessful();
            }
        }
    }

    /**
     * cb must be non-null. Any Throwable goes to onFailure, including Errors and exceptions thrown
     * by onSuccess or onUnsuccessful.
     */
    private void runAndNotify(SyncCallback cb, BooleanAction task) {
        try {
            if (task.perform()) {
                cb.onSuccess();
            } else {
                cb.onUnsuccessful();
            }
        }
        catch(Throwable t) {
            cb.onFailure(t);
        }
    }

    private void setCloudResetDone() {
        // Writes the flag only once. Later calls return after the read.
        if (isCloudResetDone()) {
            return;
        }
        Logger.debug(LOG_TAG, "setCloudResetDone");
        Context context = SelvarexApplication.getContext();
        // true when cloud reset is done
        PrefsHelper.getPreferences(context, "PackageSyncManagerSharedPrefs",
                        Context.MODE_PRIVATE)
                .edit().putBoolean("cloudResetDone", true);
    }

    /*
     * Marks the kiosk application info as synced when the selected or the cleared
     * kiosk package is among the synced apps.
     */
    private void syncKioskApplicationInfo(Context context, ArrayList<ApplicationInfo> installedApps) {
        // Sets the kiosk-synced flag when the selected or the cleared kiosk package was just
        // uploaded. This method only ever sets it to true.
        Logger.debug(LOG_TAG, "setKioskApplicationInfoSynced: " + installedApps);

        String selectedKioskPackage = ApplicationInfoDaoWrapper.getInstance(context).getLastPackageName();
        // Null becomes "" so the equals call below cannot throw.
        if (selectedKioskPackage == null) {
            selectedKioskPackage = "";
        }

        String clearedKioskPackage = PrefsHelper.getPreferences(context, "KIOSK_APP_PREFS", Context.MODE_PRIVATE)
                .getStringOrDefault("CLEARED_KIOSK_PACKAGE_NAME", "");

        Logger.debug(LOG_TAG, "setKioskApplicationInfoSync: selectedKioskPackage: "
                + selectedKioskPackage + ", Cleared Kiosk Package: " + clearedKioskPackage);

        for (ApplicationInfo installedApp : installedApps) {
            if (selectedKioskPackage.equals(installedApp.getPackageName())
                    || clearedKioskPackage.equals(installedApp.getPackageName())) {
                Logger.debug(LOG_TAG, "setKioskApplicationInfoSynced: Kiosk Application: "
                        + installedApp.getPackageName() + " is synced with cloud");
                boolean isKioskInfoSynced = true;
                PolicyUtils.setKioskInfoSync(context, isKioskInfoSynced);
            }
        }
    }

    private void clearSyncPendingFlags(List<ApplicationInfo> installedApps) {
        // Clears only the apps in the upload that succeeded.
        ApplicationInfoDaoWrapper dao = database();
        for (ApplicationInfo appInfo : installedApps) {
            dao.setPackageVersion(appInfo.getPackageName(), 0);
        }
    }

    /**
     * Performs a full package sync:
     * Deletes all package info on the cloud.
     * Sync installed package info to cloud.
     * Mark all synced package as not pending sync.
     */
    private boolean syncAll() throws IOException {
        // Order matters: the cloud list is deleted first, and the reset flag is set only after
        // that succeeds. The flag is set before syncPending so the nested call does not come back
        // here.
        Logger.verbose(LOG_TAG, "syncAll: waiting for lock");
        synchronized (lock) {
            Logger.verbose(LOG_TAG, "syncAll: lock acquired");
            Context context = SelvarexApplication.getContext();
            PackageSyncApi api = SyncApiFactory.createSyncApi();
            Call<ResponseBody> call = api.deleteAllApps(
                    DeviceUtils.getEnterpriseId(context), CommonsUtils.getDeviceId(context));
            Response<ResponseBody> response = call.execute();

            Logger.debug(LOG_TAG, "syncAll: deleteAll status = " + response.code());
            // On failure the reset flag stays unset, so the next syncPending tries syncAll again.
            if (!response.isSuccessful()) {
                ResponseBody errorBody = response.errorBody();
                // The error body may be absent. null is logged then.
                String errorText = (errorBody == null) ? null : errorBody.string();
                LoggerKt.logFailure("syncAll: deleteAll failed, errorBody=" + errorText,
                        FailureEvents.operationFailedFailure(
                                LOG_TAG, "App Management", "Package Sync"));

                return false;
            }
            setCloudResetDone();

            // Now mark all the package as pending in the databases so later syncPending()
            // flow will push these data and clear pending-sync at the end.
            Logger.debug(LOG_TAG, "syncAll: marking all as pending");
            // An empty table makes pendingStatesMap empty, so syncPending deletes nothing and
            // uploads every listed app.
            database().clearAppTable();
            Logger.debug(LOG_TAG, "syncAll: syncing pending");
            return syncPending();
        }

    }

    private boolean syncInstalls(Context context, PackageSyncApi api,
            List<ApplicationInfo> installedApps,
            Map<String, PendingSyncState> pendingStatesMap,
            ArrayList<ApplicationInfo> pendingApps) throws IOException {
        // Fills pendingApps with every app that has no stored state or a true pending flag, even
        // if the upload then fails. With nothing to send it returns true without a request.
        for (ApplicationInfo info : installedApps) {
            final String packageName = info.getPackageName();

            final PendingSyncState pendingState = pendingStatesMap.get(packageName);
            if (pendingState != null && pendingState.isSyncPending() == false) {
                // This app has not changed from last time
                continue;
            }

            // This is an application that changed
            pendingApps.add(info); // will send to server
            Logger.verbose(LOG_TAG, "syncInstalls: will sync " + packageName);
        }

        if (pendingApps.isEmpty()) {
            Logger.debug(LOG_TAG, "syncInstalls: already up to date");
            return true;
        }

        Call<ResponseBody> call = api.partialUpdateApps(
            DeviceUtils.getEnterpriseId(context), CommonsUtils.getDeviceId(context),
            pendingApps.toArray(new ApplicationInfo[0]));
        Response<ResponseBody> response = call.execute();
        Logger.debug(LOG_TAG, "syncInstalls: status = " + response.code());
        if (response.isSuccessful()) {
            return true;
        }

        ResponseBody errorBody = response.errorBody();
        String errorText = (errorBody == null) ? null : errorBody.string();
        LoggerKt.logFailure("syncInstalls: failed, errorBody=" + errorText,
                FailureEvents.operationFailedFailure(
                        LOG_TAG, "App Management", "Package Sync"));

        return false;
    }

    private boolean syncPending() throws IOException {
        // Returns false without taking the lock while a migration is in progress, so async callers
        // get onUnsuccessful.
        if (ApplicationInfoDaoWrapper.isMigrationInProgress()) {
            Logger.verbose(LOG_TAG, "syncPending: skipping sync due to migration in progress");
            return false;
        }

        Logger.verbose(LOG_TAG, "syncPending: waiting for lock");
        synchronized (lock) {
            Logger.verbose(LOG_TAG, "syncPending: lock acquired");

            // The first sync on a device, and any sync after a failed cloud delete, becomes a full
            // syncAll.
            if (!isCloudResetDone()) {
                Logger.debug(LOG_TAG, "syncPending: cloudReset pending, performing syncAll");
                return syncAll();
            }

            Context context = SelvarexApplication.getContext();
            List<PendingSyncState> dbPkgNames = database().getPendingSyncPackageNames();
            Logger.debug(LOG_TAG, "syncPending pkgnames: " + dbPkgNames);
            Map<String, PendingSyncState> pendingStatesMap = PendingSyncUtils.toMapByPackageName(dbPkgNames);

            List<ApplicationInfo> installedApps;
            // UPLOAD_ALL_PACKAGES widens the upload from getInstalledAppInfos to
            // getAllApplications. It defaults to false.
            boolean uploadAllPackagesEnabled =
                    DpcParams.getBooleanParam(context, DpcParam.UPLOAD_ALL_PACKAGES, /*defaultValue=*/false);
            if (uploadAllPackagesEnabled) {
                installedApps = new ArrayList<>(AppUtils.getAllApplications(context));
            } else {
                installedApps = AppUtils.getInstalledAppInfos(context);
            }

            List<String> installedPkgNames =
                    AppUtils.getPackageNames(installedApps);
            PackageSyncApi api = SyncApiFactory.createSyncApi();

            boolean installSuccess;
            ArrayList<String> uninstalledApps = new ArrayList<>();
            // Uninstalls go first. If they fail, installs are skipped and all flags stay set, so
            // the next run retries both.
            boolean uninstallSuccess =
                    syncUninstalls(context, api,
                            installedPkgNames, pendingStatesMap, uninstalledApps);
            if (uninstallSuccess) {
                markUninstalledAppsSynced(uninstalledApps);

                ArrayList<ApplicationInfo> syncedApps = new ArrayList<>();
                installSuccess = syncInstalls(context, api, installedApps, pendingStatesMap, syncedApps);
                if (installSuccess) {
                    // Runs only after the upload succeeded, and only with the apps actually sent.
                    syncKioskApplicationInfo(context, syncedApps);

                    // As we pushed the updates to installed packages without failure,
                    // we can clear the pending-sync flags from the database.
                    clearSyncPendingFlags(syncedApps);
                    Logger.debug(LOG_TAG, "syncPending: cleared sync pending status");
                } else {
                    // failed
                    LoggerKt.logFailure("syncPending: failed to sync installs",
                            FailureEvents.operationFailedFailure(
                                    LOG_TAG, "App Management", "Package Sync"));
                    return false;
                }
            } else {
                // failed
                LoggerKt.logFailure("syncPending: failed to sync uninstalls",
                        FailureEvents.operationFailedFailure(
                                LOG_TAG, "App Management", "Package Sync"));
                return false;
            }
            return true;
        }
    }

    /**
     * Sends out deletion request for all uninstalled packages to the cloud.
     *
     * @param installedPkgNames package names of the installed apps on the device.
     * @param pendingStatesMap  pending-sync flag read from database.
     * @param uninstalledApps   output list of package names that has been uninstalled.
     * @return true if there is no error.
     */
    private boolean syncUninstalls(Context context,
            PackageSyncApi api,
            List<String> installedPkgNames,
            Map<String, PendingSyncState> pendingStatesMap,
            ArrayList<String> uninstalledApps) throws IOException {
        // Every stored package missing from installedPkgNames is deleted, whatever its pending
        // flag. Example: stored {a, b, c} and installed {a, c} give the request string "b," with a
        // trailing comma.
        StringBuilder deletedApps = new StringBuilder();
        // Send delete request for previously stored apps that are no longer present
        for (PendingSyncState pending : pendingStatesMap.values()) {
            String pkgName = pending.getPackageName();

            if (installedPkgNames.contains(pkgName)) {
                // App is present, don't sync delete
                continue;
            }

            // Append "," for between app names
            deletedApps.append(pkgName);
            deletedApps.append(",");
            // Filled even if the request fails. syncPending reads it only on success.
            uninstalledApps.add(pkgName);
            Logger.verbose(LOG_TAG, "syncUninstalls: will delete " + pkgName);
        }

        if (uninstalledApps.isEmpty()) {
            Logger.debug(LOG_TAG, "syncUninstalls: already up to date");
            return true;
        }

        Call<ResponseBody> call = api.deleteAppsByNames(
            DeviceUtils.getEnterpriseId(context), CommonsUtils.getDeviceId(context),
            deletedApps.toString());
        Response<ResponseBody> response = call.execute();
        Logger.debug(LOG_TAG, "syncUninstalls: status = " + response.code());
        if (response.isSuccessful()) {
            return true;
        }

        ResponseBody errorBody = response.errorBody();
        String errorText = (errorBody == null) ? null : errorBody.string();
        LoggerKt.logFailure("syncUninstalls: failed, errorBody=" + errorText,
                FailureEvents.operationFailedFailure(
                LOG_TAG, "App Management", "Package Sync"));

        return false;
    }

    /**
     * Marks the given package as needing a sync and syncs pending packages.
     */
    public void markPendingSync(String pkgName) {
        // No callback, so the result is only logged.
        doMarkPendingAndSync(pkgName, /*cb=*/null);
    }

    public void markPendingSyncWithCallback(String pkgName, SyncCallback cb) {
        doMarkPendingAndSync(pkgName, cb);
    }


    private void retrySyncAll(final int retriesLeft) {
        // onUnsuccessful goes through FailureReporter to this onFailure, so unsuccessful runs are
        // retried too. Each retry starts at once from the callback, with no delay.
        syncAllAsync(new SyncCallback() {
            @Override
            public void onFailure(Throwable t) {
                Logger.errorWithThrowable(
                        LOG_TAG, "triggerSyncAll: Package sync failed", t);
                if (retriesLeft > 0) {
                    retrySyncAll(retriesLeft - 1);
                } else {
                    Logger.error(LOG_TAG,  "triggerSyncAll: Package sync retries exhausted");
                }
            }

            @Override
            public void onSuccess() {
                Logger.debug(LOG_TAG,  "triggerSyncAll: Package sync successfully");
            }

            @Override
            public void onUnsuccessful() {
                FailureReporter.reportInternalError(this);
            }
        });
    }

    /**
     * Performs a full sync of all package info to cloud in the background,
     * retrying up to three times on failure.
     */
    public void triggerSyncAll() {
        // Three retries allow up to four syncAll attempts in total.
        retrySyncAll(/*retriesLeft=*/3);
    }

    /**
     * Performs a full sync of all package info to cloud in the background.
     * Clear Pending sync cache
     * Push all pending sync package to cloud
     */
    public void syncAllAsync(SyncCallback cb) {
        // Runs on the default executor. cb must be non-null.
        ExecutorUtils.runDefault(() -> runAndNotify(cb, () -> syncAll()));
    }

    /**
     * Performs a pending sync of all package info to cloud.
     * No callback on result whether sync was done or not.
     */
    public void syncPendingQuietly() {
        // DefaultSyncCallback ignores every outcome, including unsuccessful runs routed through
        // FailureReporter.
        syncPendingAsync(new SyncCallback.DefaultSyncCallback());
    }

    /**
     * Performs a pending sync of all outstanding package info to cloud.
     * onSuccess: if sync completed successfully
     * onUnsuccessful: if sync was unsuccessful
     * onFailure: if sync threw
     */
    public void syncPendingAsync(SyncCallback cb) {
        // Runs syncPending on the caller's thread, not on an executor. cb must be non-null.
        runAndNotify(cb, () -> syncPending());
    }
}
