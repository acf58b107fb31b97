/*
 * Installs or uninstalls one managed app per instance and reports the outcome two ways: as a
 * command result, and through an optional InstallCallback. For an install, run checks the version,
 * then either downloads the APK and checks its SHA-256, or takes local paths. installAppFromPaths
 * then registers installReceiver and starts the install silently, through a prompt, or through
 * ApkInstaller. The completion broadcast leads to verifyAppInstallation, file cleanup and
 * unregistering. For an uninstall, run clears the uninstall restriction, registers
 * uninstallReceiver and starts removal. The receiver puts the restriction back once the static
 * pendingUninstalls queue, shared by all instances, holds no app-sync uninstall. Callers build an
 * instance with a constructor and then call run.
 */
package com.alviza.installer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alviza.installer.download.Download;
import com.alviza.installer.download.DownloadInfoBuilder;
import com.alviza.installer.download.DownloadNotifier;
import com.ralrilin.observer.EventBus;
import com.ralrilin.lazy.AdminChecker;
import com.ralrilin.elrarex.manager.SupervisorManager;
import com.ralrilin.elrarex.manager.SupervisorShellManager;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.AppBaseUtils;
import com.ralrilin.elrarex.utils.ExtensionsKt;

import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.CommonsUtils;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
import io.selvarex.elrarex.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles exactly one operation for one appInfo. Both receivers below read its
 * fields, so they act only on broadcasts that match this instance's operation and package.
 */
public class InstallManager {

    private static final String TAG = "InstallManager";

    /**
     * Holds uninstall managers created with the app-sync command id. Each is added at construction
     * and removed on success, on a failed start or on the AppSyncTimeout event. uninstallReceiver
     * re-applies the uninstall restriction only when this queue is empty.
     */
    private static final ConcurrentLinkedQueue<InstallManager> pendingUninstalls = new ConcurrentLinkedQueue<>();

    /**
     * Operation codes. Any other value falls through to the invalid-operation branch at the end of
     * run.
     */
    private final static int OPERATION_INSTALL = 0;
    private final static int OPERATION_UNINSTALL = 1;
    /**
     * Starts at -1 but is always overwritten by the constructor.
     */
    private int operation = -1;
    private final Context context;
    /**
     * Non-null only when the Activity constructor is used. It selects the startActivityForResult
     * prompt paths for install and uninstall.
     */
    private Activity activity;
    private ApplicationInfo appInfo;
    private InstallCallback callback;
    /**
     * Set only for non-uninstall operations, and set to -1 when parsing fails, so
     * isTargetSupported can reject the target. For uninstall instances both stay null.
     */
    private Long versionCode;
    private Long minSdkVersion;
    /**
     * A value of -1, or the app-sync command id, makes sendCommandStatus report nothing. The
     * app-sync id also enrolls uninstall instances in pendingUninstalls.
     */
    private long commandId;
    /**
     * Paths handed to the silent install. clearDownloadFiles deletes them after the install
     * outcome arrives and then empties the list.
     */
    private final ArrayList<String> downloadPaths = new ArrayList<>();
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    /**
     * Optional JSON text. When present, a successful status is sent as an app-config payload
     * instead of a plain command result.
     */
    private String managedAppConfig;

    @SuppressLint("NewApi")
    private BroadcastReceiver installReceiver = new BaseReceiver() {

        @Override
        protected void onReceiveInBackground(Context receiverContext, Intent intent) {
            super.onReceiveInBackground(receiverContext, intent);

            Logger.info(TAG, "mInstallReceiver: onReceiveIntentBackground: Received install complete: " + intent.getAction());

            if (intent.getAction() == null) return;
            if (!intent.getAction().equals("com.ralrilin.elrarex.INSTALL_COMPLETE")) {
                // Non-seamless path: only an install of the target package counts.
                // verifyAppInstallation gets a null message, so the installed version alone
                // decides success.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && intent.getData() != null) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if (operation == OPERATION_INSTALL && packageName.equals(appInfo.getPackageName())) {
                        verifyAppInstallation(null, false);
                        safelyUnregister(context);
                        clearDownloadFiles();
                    }
                }
                // Every action other than INSTALL_COMPLETE stops here, whether or not it matched.
                return;
            }


            // Seamless support is checked again here. If it no longer holds, the broadcast is only
            // logged and nothing is reported.
            if (!isSeamlessInstallSupported()) {
                LoggerKt.logFailure("mInstallReceiver: cannot process this request, seamless app install not supported", FailureEvents.handledRuntimeExceptionFailure(TAG, "App Management", "INSTALL"));
                return;
            }
            // Read before any processing. It later decides whether a broadcast without a final
            // status should be ignored while the app is still absent.
            boolean isAppExists = AdminChecker.isPackageInstalled(receiverContext, appInfo.getPackageName());

            // EXTRA_PACKAGE_NAME is filled in by the platform installer and by
            // installUsingSupervisorShell. The separate "packageName" extra comes from the bundle
            // attached in createInstallStatusIntentSender.
            String packageNameIntent = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
            boolean failureReported = false;

            // the broadcast may belong to another install; report its failure or ignore it
            if(appInfo.getPackageName() != null && !appInfo.getPackageName().equals(packageNameIntent)){
                LoggerKt.logFailure("mInstallReceiver: not processing this event, is a different install", FailureEvents.handledRuntimeExceptionFailure(TAG, "App Management", "INSTALL"));
                int status;
                // The default for a missing status differs by platform level: -2 on S and later,
                // STATUS_PENDING_USER_ACTION before. Only -2 can trigger the "missing status and
                // absent app" ignore branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -2);
                } else {
                    status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION);
                }

                if (appInfo.getPackageName().equals(intent.getStringExtra("packageName"))
                        && status >= PackageInstaller.STATUS_FAILURE) {

                    String errorMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                    // An empty status message still produces a failure, carrying only the generic
                    // prefix.
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "Error during apk Installation: ";
                        reportAppInstallStatus(false, errorMessage);
                    } else {
                        errorMessage = "Error during apk Installation: " + errorMessage;
                        reportAppInstallStatus(false,errorMessage);
                    }
                    // Stops verifyAppInstallation from reporting a second result below. File
                    // cleanup and unregistering still run.
                    failureReported = true;
                } else if (!appInfo.getPackageName().equals(intent.getStringExtra("packageName"))
                        || (-2 == status && !isAppExists)) {
                    Logger.info(TAG, "mInstallReceiver: " + "onReceiveIntentBackground: ignoring broadcast");
                    return;
                }
            }

            // Read again with a default of -2 on every platform level, because the branch above
            // only ran for mismatched package names.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -2);
            String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            // Only installUsingSupervisorShell sets this extra. Platform installer results always
            // read false.
            boolean attemptedDowngrade = intent.getBooleanExtra("downgradeAttempted", false);

            Logger.debug(TAG, "Received install complete: status = " + status + ", Reason = " + message);
            // The platform reason code for an ABI mismatch is replaced with a readable message
            // before it is reported.
            if (message != null && message.contains("INSTALL_FAILED_NO_MATCHING_ABIS")) {
                message = "Installation failed, The target APK is not supported by the devices chipset architecture.";
            }

            // The kiosk-updating flag set by updateKioskAppStatus is cleared whatever the status,
            // because the update attempt has ended.
            if (InstallerHolder.getInstaller().isKioskAppManaged() &&
                    appInfo.getPackageName().equals(InstallerHolder.getInstaller().getKioskAppPackage())) {
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    Logger.debug(TAG, "Kiosk app updated, setting update flag to false");
                } else {
                    Logger.debug(TAG, "Kiosk app update failed, setting update flag to false");
                }
                CommonsUtils.setKioskAppUpdating(receiverContext, false);
            }

            // No final status (-2) or pending user action while the app is still absent means a
            // later broadcast is expected. Returning early keeps the receiver registered and the
            // files on disk.
            if ((status == -2
                    || status == PackageInstaller.STATUS_PENDING_USER_ACTION) && !isAppExists) {
                return;
            }

            // Files are deleted before the outcome is verified, and the receiver is unregistered
            // last, so no second broadcast is handled once a result is reported.
            clearDownloadFiles();
            if (!failureReported) {
                verifyAppInstallation(message, attemptedDowngrade);
            }
            safelyUnregister(context);
        }
    };

    /**
     * Handles package removal in onPreReceive. It reacts only while this instance is uninstalling
     * and the removed package is the target; other removals leave it registered.
     */
    private final BroadcastReceiver uninstallReceiver = new BaseReceiver() {

        @Override
        public void onPreReceive(Context receiverContext, Intent intent) {
            Logger.debug(TAG, "Package uninstalled intent received");

            if (intent == null || !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || intent.getData() == null)
                return;

            String packageName = intent.getData().getSchemeSpecificPart();
            if (operation == OPERATION_UNINSTALL && packageName.equals(appInfo.getPackageName())) {
                Logger.debug(TAG,
                        "onReceiveIntent: uninstallReceiver - package removed: " + packageName);

                // An app-sync uninstall that succeeded drops its timeout subscription and its
                // queue entry first, so the queue check below sees the current state.
                if (commandId == InstallerHolder.getInstaller().getAppSyncCommandId()) {
                    Logger.debug(TAG, "onReceiveIntent: unsubscribing from app sync timeout event " +
                            "since uninstall is successful.");
                    EventBus.unsubscribe(InstallManager.this);
                    pendingUninstalls.remove(InstallManager.this);
                }

                // The restriction is re-added only when no app-sync uninstall is still pending and
                // the installer asks for uninstalls to be restricted. For example, with queued
                // uninstalls A and B, removing A leaves B queued, so nothing is re-applied;
                // removing B empties the queue and the restriction returns.
                if (!pendingUninstalls.isEmpty()
                        || !InstallerHolder.getInstaller().shouldRestrictUninstall()) {
                    Logger.debug(TAG, "onReceiveIntent: not re-applying uninstall restriction since there are " +
                            "more uninstall commands pending from app sync");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.debug(TAG, "onReceiveIntent: re-applying uninstall restriction");
                    devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_UNINSTALL_APPS);
                }

                // Undoes the kiosk-updating flag that run sets before starting a kiosk app
                // uninstall.
                String kioskPackageName = InstallerHolder.getInstaller().getKioskAppPackage();
                if (kioskPackageName != null && kioskPackageName.equals(packageName)) {
                    Logger.debug(TAG, "onReceiveIntent: uninstallReceiver - setting kiosk app " +
                            "updating false");
                    CommonsUtils.setKioskAppUpdating(receiverContext, false);
                }

                // sendCommandStatus reports nothing for -1 or the app-sync id, but the callback
                // still receives onSuccess.
                sendCommandStatus(true, null);
                if (callback != null) {
                    Logger.debug(TAG,"onReceiveIntent: uninstallReceiver - calling onSuccess for" +
                            " the package: " + packageName);
                    callback.onSuccess();
                }
                // The receiver unregisters itself only after the matching removal has been fully
                // handled.
                context.unregisterReceiver(this);
            }
        }
    };

    /**
     * Version code and minimum SDK are parsed only for non-uninstall operations. A
     * NumberFormatException maps either one to -1, which isTargetSupported later rejects. An
     * uninstall carrying the app-sync command id joins pendingUninstalls here, before run is
     * called. The queue therefore counts every such uninstall that has been created but not yet
     * finished.
     */
    public InstallManager(Context context, int operation, ApplicationInfo appInfo, InstallCallback callback, long commandId) {
        this.commandId = commandId;
        this.context = context;
        this.appInfo = appInfo;
        this.callback = callback;
        this.operation = operation;
        if (operation != OPERATION_UNINSTALL) {
            try {
                this.versionCode = appInfo.getVersionCode();
            } catch (NumberFormatException nfe) {
                this.versionCode = -1L;
            }
            try {
                this.minSdkVersion = Long.valueOf(appInfo.getMinSdkVersion());
            } catch (NumberFormatException nfe) {
                this.minSdkVersion = -1L;
            }
        } else {
            if (commandId == InstallerHolder.getInstaller().getAppSyncCommandId()) {
                pendingUninstalls.add(this);
            }
        }
        activity = null;
        // The admin component and DevicePolicyManager are captured so the restriction can be
        // cleared before an uninstall and re-added afterwards.
        adminComponent = InstallerHolder.getInstaller().getAdminComponent();
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Chains to the base constructor, then stores the configuration that sendCommandStatus sends
     * on success.
     */
    public InstallManager(Context context, int operation, ApplicationInfo appInfo, InstallCallback callback, long commandId, String managedAppConfig) {
        this(context, operation, appInfo, callback, commandId);
        this.managedAppConfig = managedAppConfig;
    }

    /**
     * Receivers are registered on the application context. The activity is kept only to launch
     * install and uninstall prompts for a result.
     */
    public InstallManager(Activity activity, int operation, ApplicationInfo appInfo, InstallCallback callback, long commandId) {
        this(activity.getApplicationContext(), operation, appInfo, callback, commandId);
        this.activity = activity;
    }

    /**
     * Decides the final result from the installed version, the target version, the status message
     * and the downgrade flag. If the package is installed, a failed downgrade, an unexpected
     * downgrade, a non-success message or a lower-than-target version each give a failure;
     * otherwise success. If the package is absent, only an INSTALL_SUCCEEDED message for an
     * allowed package counts as success. Example: target 12, installed 10, message containing
     * INSTALL_SUCCEEDED → "Expected: 12, Installed: 10".
     */
    private void verifyAppInstallation(String message, boolean attemptedDowngrade){
        Logger.debug(TAG, "verifyAppInstallationAndReport: ");
        if (AppBaseUtils.getInstalledPackageNames(context).contains(appInfo.getPackageName())) {
            long installedVersionCode = Long.parseLong(AppUtils.getAppVersionCode(context, appInfo.getPackageName()));
            long targetVersionCode = appInfo.getVersionCode();
            Logger.debug(TAG, "verifyAppInstallationAndReport: installedVersionCode = " + installedVersionCode + ", targetVersionCode = " + targetVersionCode);
            // After a supervisor shell downgrade, an installed version still above the target
            // means the downgrade did not take effect.
            if (attemptedDowngrade) {
                if (installedVersionCode > targetVersionCode) {
                    reportAppInstallStatus(false, "Application downgrade failed: " + message);
                    return;
                }
            } else {
                // Without a downgrade attempt, a target below the installed version is rejected
                // unless it equals the installer's own target version code.
                if (InstallerHolder.getInstaller().getTargetVersionCode() != targetVersionCode
                        && targetVersionCode < installedVersionCode) {
                    reportAppInstallStatus(false, "Application downgrade is not supported");
                    return;
                }
            }
            if (!TextUtils.isEmpty(message) && !message.contains("INSTALL_SUCCEEDED")) {
                reportAppInstallStatus(false, "Application " + (attemptedDowngrade ? "downgrade" : "upgrade") + " failed: " + message);
                return;
            }
            if (targetVersionCode > installedVersionCode && !TextUtils.isEmpty(message) && message.contains("INSTALL_SUCCEEDED")) {
                reportAppInstallStatus(false, "Application upgrade failed, incorrect version installed. Expected: " + targetVersionCode + ", Installed: " + installedVersionCode);
            } else {
                reportAppInstallStatus(true, null);
            }
        } else if (!TextUtils.isEmpty(message) &&
                message.contains("INSTALL_SUCCEEDED") && InstallerHolder.getInstaller().isPackageAllowed(appInfo.getPackageName())) {
            reportAppInstallStatus(true, null);
        } else {
            // The failure carries the raw message, which is null in the non-seamless PACKAGE_ADDED
            // path.
            reportAppInstallStatus(false, message);
        }
    }

    /**
     * Receives progress and the final outcome. onStarted follows the install hand-off, onProgress
     * receives whole percentages, and onFailure receives a localized message.
     */
    public static abstract class InstallCallback {

        public abstract void onStarted();

        public abstract void onProgress(int progress);

        public abstract void onFailure(String message);

        public abstract void onSuccess();
    }

    /**
     * Deletes every collected path, falling back to deleteOnExit when immediate deletion fails. It
     * then empties the list, so calling it again touches no files. It also removes the download
     * entry found by the app URL, using the same second argument (1) that
     * continueUsingDownloadManager creates it with.
     */
    private void clearDownloadFiles() {
        for (String path : downloadPaths) {
            Logger.debug(TAG, "clearDownloadFiles: " + path);
            File file = new File(path);
            boolean deleted = file.delete();
            if (!deleted) {
                file.deleteOnExit();
                Logger.debug(TAG, "clearDownloadFiles: called delete on exit");
            }
        }
        downloadPaths.clear();
        String downloadUrl = appInfo.getUrl();
        Logger.debug(TAG, "clearDownloadFiles: url = " + downloadUrl);
        // Installs from local paths have no URL, so there is no download entry to remove.
        if (TextUtils.isEmpty(downloadUrl)) return;

        Download download = InstallerHolder.getInstaller().findDownload(downloadUrl, 1);
        if (download == null) return;

        download.remove();
        Logger.debug(TAG, "clearDownloadFiles: cleared entry from nimbus DM");
    }

    /**
     * Below Lollipop the user-restriction APIs are not called. From Lollipop on, the restriction
     * is cleared when policy wants it or it is currently set, so the uninstall can proceed;
     * uninstallReceiver puts it back afterwards.
     */
    private void clearUninstallRestriction() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        if (InstallerHolder.getInstaller().shouldRestrictUninstall() ||
                InstallerHolder.getInstaller().isUserRestrictionEnabled(UserManager.DISALLOW_UNINSTALL_APPS, true)) {
            Logger.debug(TAG, "clearUninstallRestriction: clearing");
            devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_UNINSTALL_APPS);
        }
    }

    /**
     * Downloads the APK from appInfo's URL and installs it once the hash matches. If no download
     * can be created, the method returns without reporting a status or calling the callback.
     */
    private void continueUsingDownloadManager() {
        Logger.debug(TAG, "continueUsingNimbusDM");
        Download download = InstallerHolder.getInstaller().getDownloadManager().createDownload(
                new DownloadInfoBuilder(appInfo.getUrl(), 1).build());
        if (download == null) return;

        download.addListener(new Download.DownloadObserver() {
            // Observer state lives across callbacks for this one download: a retry counter and the
            // last reported progress and time.
            int failureCount = 0;
            int lastProgress;
            long lastProgressTime;

            @Override
            public void onProgress(Download download, boolean commit) {
                // Bytes downloaded as a whole percentage of the total. For example, 3,000,000 of
                // 12,000,000 bytes gives 25.
                int progress = (int) (100 * ((float) download.getBytesDownloaded() / (float) download.getTotalSize()));
                if (progress == lastProgress) return;
                Logger.debug(TAG, "onProgress: " + progress);
                long curTime = System.currentTimeMillis();
                // Progress is reported at most once every 5000 ms. lastProgress changes only when
                // a report is sent, so a skipped value can be logged again.
                if (curTime - lastProgressTime < 5000) return;
                Logger.debug(TAG, "onProgress: reporting progress");
                // A total size of zero or less is never reported, because the percentage above
                // would be meaningless.
                if (callback != null && (download.getTotalSize() > 0)) {
                    callback.onProgress(progress);
                }
                lastProgress = progress;
                lastProgressTime = curTime;
            }

            @Override
            public void post(Runnable runnable) {
                // The download manager runs observer callbacks through ExecutorUtils.runDefault.
                ExecutorUtils.runDefault(runnable);
            }

            @Override
            public void onStarted(Download download) {
                DownloadNotifier.notifyStarted(this, download);
            }

            @Override
            public void onCompleted(Download download) {
                // The listener is removed first so that events arriving during verification or
                // installation do not re-enter this observer.
                download.removeListener(this);

                Logger.debug(TAG, "onCompleted, verifying sha256");

                boolean result = true;
                try {

                    BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(download.getSavePath()));
                    Logger.debug(TAG, "onCompleted: install: download save path: " + download.getSavePath());
                    // The file hash is Base64 encoded to match the format of appInfo.getHash(). A
                    // mismatch or read error removes the download and reports failure through the
                    // command status and the callback.
                    String sha256 = HashUtils.computeSha256(inputStream, HashUtils.HashEncoding.BASE64);
                    if (!sha256.equals(appInfo.getHash())) {
                        LoggerKt.logFailure(String.format("onCompleted: hash mismatch, expected = %s, calculated = %s", appInfo.getHash(), sha256), FailureEvents.handledRuntimeExceptionFailure(TAG, "App Management", "INSTALL"));
                        result = false;
                    }

                } catch (IOException | GeneralSecurityException e) {
                    Logger.debugWithThrowable(TAG, "onCompleted", e);
                    result = false;
                }

                if (!result) {
                    // On a hash mismatch or read error, the saved download is discarded and a
                    // localized integrity message is reported.
                    download.remove();
                    String errorMessage = null;
                    if (context != null) {
                        errorMessage = context.getString(R.string.app_integrity_verification_failed, appInfo.getApplicationName());
                    }
                    sendCommandStatus(false, errorMessage);
                    if (callback != null && context != null) {
                        callback.onFailure(errorMessage);
                    }
                } else {
                    // Only the single downloaded file is installed; a URL download provides no
                    // split APKs.
                    ArrayList<String> installPaths = new ArrayList<>();
                    installPaths.add(download.getSavePath());

                    installAppFromPaths(installPaths);
                }
            }

            @Override
            public void onFailed(Download download) {
                Logger.debug(TAG, "onFailed: " + download.getLastError());
                // The first and second failures restart the download, so there are three attempts
                // in total before giving up.
                ++failureCount;
                if (failureCount < 3) {
                    Logger.debug(TAG, "onFailed: retrying");
                    download.start();
                } else {
                    String errorMessage = null;
                    if (context != null) {
                        // The message is built with getLastError before the download entry is
                        // removed.
                        errorMessage = context.getString(R.string.download_error_message_with_error_code, appInfo.getApplicationName(), download.getLastError());
                    }
                    download.remove();

                    sendCommandStatus(false, errorMessage);
                    if (callback != null) {
                        callback.onFailure(errorMessage);
                    }
                }
            }

            @Override
            public void onQueued(Download download) {
                DownloadNotifier.notifyQueued(this, download);
            }

            @Override
            public void onStopped(Download download) {
                DownloadNotifier.notifyStopped(this, download);
            }
        });
        download.start();
    }

    /**
     * Builds the session's completion target: an INSTALL_COMPLETE broadcast limited to this app's
     * package, carrying the bundle's "packageName" extra. Using the session id as the request code
     * keeps one PendingIntent per session. The platform installer adds the status extras when it
     * fires.
     */
    private static IntentSender createInstallStatusIntentSender(Context context, int sessionId, Bundle bundle) {
        Intent intent = new Intent("com.ralrilin.elrarex.INSTALL_COMPLETE");
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, sessionId, intent, DpcBaseUtils.getPendingIntentFlags(true)).getIntentSender();
    }

    /**
     * Returns true only when downgrade is supported and the target version code is below the
     * installed one. For example, target 5 with installed 7 gives true. A target version that
     * cannot be turned into a string counts as "not a downgrade".
     */
    private static boolean isInstallDowngrade(Context context, ApplicationInfo appInfo) {
        boolean isRequired = false;
        if (InstallerHolder.getInstaller().isDowngradeSupported()) {
            Logger.info(TAG, "installIsADowngradeAndSupported: downgrade is supported, checking requirement");
            String targetVersionCode = ExtensionsKt.longToString(appInfo.getVersionCode());
            if (targetVersionCode != null) {
                String targetPackage = appInfo.getPackageName();
                isRequired = Long.parseLong(targetVersionCode) < AppUtils.getAppVersionCodeAsLong(context, targetPackage);
                Logger.info(TAG, "installIsADowngradeAndSupported: downgrade is required: " + isRequired);
            } else {
                Logger.info(TAG, "installIsADowngradeAndSupported: downgrade is assumed to be not required, targetVersionCode information is absent");
            }
        }
        return isRequired;
    }

    /**
     * Picks the silent install path: a downgrade goes through the supervisor shell, Android below
     * M goes through the supervisor service, and otherwise a PackageInstaller session is used. A
     * true result means the install was started; the shell and session paths report their outcome
     * later as INSTALL_COMPLETE broadcasts. Session errors surface as thrown exceptions.
     */
    public static boolean installPackageSilently(Context context, ArrayList<String> apkPaths, ApplicationInfo appInfo) throws IOException {
        if (isInstallDowngrade(context, appInfo)) {
            String packageName = appInfo.getPackageName();
            String targetVersionCode = ExtensionsKt.longToString(appInfo.getVersionCode());
            // A missing target version code is passed on as -1.
            return installUsingSupervisorShell(context, packageName, Long.parseLong(targetVersionCode != null ? targetVersionCode : "-1"), apkPaths);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.info(TAG, "installPackageSilently: using supervisor for installation");
            return installUsingSupervisor(context, appInfo, apkPaths);
        } else {
            installUsingPackageInstaller(context, appInfo, apkPaths);
            return true;
        }
    }

    /***
     * Use install package(PackageInstaller) of android
     */
    private static void installUsingPackageInstaller(Context context, ApplicationInfo appInfo, List<String> apkPaths) throws IOException {
        // Each APK is written into the same session under its own file name, so a base APK and its
        // splits are committed together. Any IOException or RuntimeException abandons the open
        // session and is rethrown to installAppFromPaths.
        PackageInstaller.Session session = null;
        try {
            String packageName = appInfo.getPackageName();
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(packageName);

            Bundle bundle = new Bundle();
            bundle.putString("packageName", packageName);
            int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);

            for (String apkPath : apkPaths) {
                File apkFile = new File(apkPath);
                // The file length is passed as the size hint for each entry in the session.
                try (OutputStream out = session.openWrite(apkFile.getName(), 0, apkFile.length());
                     InputStream in = new FileInputStream(apkPath)) {
                    byte[] buffer = new byte[65536];
                    int c;
                    while ((c = in.read(buffer)) != -1) {
                        out.write(buffer, 0, c);
                    }
                    // fsync forces each entry's bytes to storage before its stream closes and
                    // before commit.
                    session.fsync(out);
                }
            }

            // Commit returns immediately. The result arrives later through the IntentSender as an
            // INSTALL_COMPLETE broadcast for installReceiver.
            session.commit(createInstallStatusIntentSender(context, sessionId, bundle));
            session.close();
        } catch (IOException e) {
            if (session != null) {
                session.abandon();
            }
            Logger.errorWithThrowable(TAG, "InstallUsingPackageInstaller: Package Installer IOException", e);
            throw e;

        } catch (RuntimeException e) {
            if (session != null) {
                session.abandon();
            }
            Logger.errorWithThrowable(TAG, "InstallUsingPackageInstaller: Package Installer RuntimeException", e);
            throw e;
        }
    }

    /**
     * The version code sent is read from the package already on the device, not from appInfo. The
     * method returns true once the remote request is accepted; a RemoteException inside the
     * callback is only logged. It returns false when app management is unsupported or the bind
     * fails.
     */
    private static boolean installUsingSupervisor(Context context, ApplicationInfo appInfo, ArrayList<String> apkPaths) {
        String packageName = appInfo.getPackageName();
        long versionCode = AppUtils.getAppVersionCodeAsLong(context, packageName);
        if (SupervisorManager.isAppManagementSupported(context)) {
            boolean result = SupervisorManager.getInstance(context).requestRemoteService(supervisor -> {
                if (supervisor != null) {
                    try {
                        supervisor.installApps(packageName, versionCode, apkPaths);
                    } catch (RemoteException e) {
                        LoggerKt.logFailureThrowable("Installation not possible, execution with supervisor failed", e, FailureEvents.bindRemoteCommunicationFailure(TAG, "App Management", "INSTALL"));
                    }
                }
            });
            if (!result) {
                LoggerKt.logFailure("Installation not possible, connection with supervisor failed", FailureEvents.bindServiceFailure(TAG, "App Management", "INSTALL"));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Only the first APK path is installed. The outcome is broadcast as INSTALL_COMPLETE with the
     * package name and downgradeAttempted set, the same action the installer session uses.
     */
    @SuppressLint("InlinedApi")
    private static boolean installUsingSupervisorShell(Context context, String packageName, long versionCode,
                                                       ArrayList<String> apkPaths) {
        // Returns the result of connect. The install outcome is sent separately as a broadcast.
        return SupervisorShellManager.getInstance(context).connect(supervisorShell -> {
            if (supervisorShell != null) {
                try {
                    String error = supervisorShell.installAllowingDowngrade(packageName, versionCode, apkPaths.get(0));
                    // A null error string means the shell install succeeded.
                    if (error == null) {
                        Logger.info(TAG, "installUsingSupervisorShell: installation succeeded");
                        Intent installSuccessIntent = new Intent("com.ralrilin.elrarex.INSTALL_COMPLETE");
                        installSuccessIntent.setPackage(context.getPackageName());
                        installSuccessIntent.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
                        installSuccessIntent.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "");
                        installSuccessIntent.putExtra("downgradeAttempted", true);
                        // EXTRA_PACKAGE_NAME is set so that installReceiver's package check
                        // matches without the "packageName" fallback.
                        installSuccessIntent.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
                        Logger.info(TAG, "installUsingSupervisorShell: sending broadcast");
                        context.sendBroadcast(installSuccessIntent);
                    } else {
                        Logger.debug(TAG, "installUsingSupervisorShell: installation failed: " + error);
                        Intent installFailureIntent = new Intent("com.ralrilin.elrarex.INSTALL_COMPLETE");
                        installFailureIntent.setPackage(context.getPackageName());
                        installFailureIntent.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                        installFailureIntent.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, error);
                        installFailureIntent.putExtra("downgradeAttempted", true);
                        installFailureIntent.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
                        Logger.info(TAG, "installUsingSupervisorShell: sending broadcast");
                        context.sendBroadcast(installFailureIntent);
                    }
                } catch (RemoteException e) {
                    LoggerKt.logFailureThrowable("installUsingSupervisorShell: failed to trigger installation using supervisorshell", e, FailureEvents.bindRemoteCommunicationFailure(TAG, "App Management", "INSTALL"));
                }
            }
        });
    }

    /**
     * Accepts the target only when both values parsed and the minimum SDK does not exceed the
     * device level. For example, minSdk 26 on SDK 24 gives false.
     */
    private boolean isTargetSupported() {
        return this.versionCode != -1 && this.minSdkVersion != -1 && this.minSdkVersion <= Build.VERSION.SDK_INT;
    }

    /**
     * Dispatches on operation. An install with a supported target goes to the version checks and
     * then download or local install. An uninstall goes to the removal paths. Everything else
     * reaches the final failure branch.
     */
    @SuppressLint("NewApi")
    public void run() {
        Logger.debug(TAG, "run: op = " + operation + ", app = " + appInfo);
        if (operation == OPERATION_INSTALL && isTargetSupported()) {
            // Install details are saved before the version checks, so they are recorded even when
            // the install is skipped.
            addAppInstallDetailsToDB(appInfo);
            if (AppBaseUtils.getInstalledPackageNames(context).contains(appInfo.getPackageName())) {
                long installedVersionCode = Long.parseLong(AppUtils.getAppVersionCode(context, appInfo.getPackageName()));
                boolean isKioskApp = appInfo.getPackageName().equals(InstallerHolder.getInstaller().getKioskAppPackage());

                // When the same version is already installed, success is reported without
                // reinstalling. Packages under the supervisor plugin prefix are exempt and are
                // always reinstalled.
                if (installedVersionCode == this.versionCode && !appInfo.getPackageName().startsWith("com.ralrilin.oculus.plugin.supervisor.")) {
                    Logger.debug(TAG, "run: target version already installed");
                    Logger.debug(TAG, "run: preventing app from being installed again");
                    sendCommandStatus(true, null);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                } else if (installedVersionCode > this.versionCode && !isKioskApp && !SupervisorShellManager.isAppDowngradeSupported(context)) {
                    sendCommandStatus(false, "A newer version of the application is already installed.");

                    LoggerKt.logFailure("A newer version of the application is already installed." +
                                    "Installed: " + installedVersionCode + ", Target: " + versionCode,
                            FailureEvents.handledRuntimeExceptionFailure(TAG, "App Management", "INSTALL"));

                    String errorMessage;
                    if (callback != null && context != null) {
                        errorMessage = context.getString(R.string.app_cannot_be_downgraded_error, appInfo.getApplicationName());
                        callback.onFailure(errorMessage);
                    }
                    return;
                }
            }
            // A URL takes precedence over a local path. Split APK paths are appended after the
            // base path.
            if (appInfo.getUrl() != null) {
                continueUsingDownloadManager();
            } else if (appInfo.getApkPath() != null) {
                ArrayList<String> installPaths = new ArrayList<>();
                installPaths.add(appInfo.getApkPath());

                if (appInfo.getSplitApkPaths() != null) {
                    installPaths.addAll(appInfo.getSplitApkPaths());
                }
                installAppFromPaths(installPaths);
            } else {
                // With neither a URL nor a path, the problem is only logged; no status or callback
                // is sent.
                LoggerKt.logFailure("Invalid operation, apkPath=" + appInfo.getApkPath() + ", downloadUrl=" + appInfo.getUrl(),
                        FailureEvents.necessaryDataMissingFailure(TAG, "App Management", "INSTALL"));
            }
        } else if (operation == OPERATION_UNINSTALL) {
            if (!AppUtils.doesPackageExist(context, appInfo.getPackageName())) {
                LoggerKt.logFailure("run: app not installed on device", FailureEvents.handledRuntimeExceptionFailure(TAG, "App Management", "UNINSTALL"));
                sendCommandStatus(false, "App not installed on device");
                if (callback != null) {
                    String errorMessage;
                    if (context != null) {
                        errorMessage = context.getString(R.string.app_not_installed_message, appInfo.getApplicationName());
                        callback.onFailure(errorMessage);
                    }
                }
            } else {

                // The restriction is cleared before the removal starts; uninstallReceiver decides
                // later whether to re-apply it.
                clearUninstallRestriction();

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);

                if (commandId == InstallerHolder.getInstaller().getAppSyncCommandId()) {
                    Logger.debug(TAG, "run: Subscribing to app sync timeout event");
                    // Timeout for this particular uninstallation
                    EventBus.subscribe("AppSyncTimeout", this, event -> {
                        Logger.debug(TAG, "run: Unregistering uninstall receiver since app sync timeout occurred.");
                        pendingUninstalls.remove(this);
                        context.unregisterReceiver(uninstallReceiver);
                        EventBus.unsubscribe(this);
                    }, false);
                }

                // PACKAGE_REMOVED broadcasts carry a package: data URI, so the filter needs this
                // scheme to match them.
                filter.addDataScheme("package");
                context.registerReceiver(uninstallReceiver, filter);
                Logger.debug(TAG, "run: registered uninstall receiver");


                if (InstallerHolder.getInstaller() != null) {
                    String kioskPackage = InstallerHolder.getInstaller().getKioskAppPackage();
                    if (kioskPackage != null && kioskPackage.equals(appInfo.getPackageName())) {
                        Logger.debug(TAG, "uninstallApps: Kiosk app is getting uninstalled, hence marking updating true.");
                        // Marks the kiosk app as updating; uninstallReceiver clears the flag when
                        // the removal arrives.
                        CommonsUtils.setKioskAppUpdating(context, true);
                    }
                }

                if (isSeamlessInstallSupported()) {
                    Logger.debug(TAG, "run: using seamless mode");
                    // A false return means the removal never started. Everything set up above is
                    // undone: the queue entry, the subscription and the receiver.
                    boolean result = InstallerHolder.getInstaller().uninstallPackage(appInfo.getPackageName());
                    Logger.debug(TAG, "run: uninstall started: " + result);
                    if (!result) {
                        if (context != null) {
                            String errorMessage = context.getString(R.string.uninstall_error_message_unknown_error, appInfo.getApplicationName());

                            LoggerKt.logFailure("run: " + errorMessage, FailureEvents.commandFailure(TAG, "App Management", "UNINSTALL"));
                            sendCommandStatus(false, errorMessage);
                            if (commandId == InstallerHolder.getInstaller().getAppSyncCommandId()) {
                                pendingUninstalls.remove(this);
                                EventBus.unsubscribe(this);
                            }
                            context.unregisterReceiver(uninstallReceiver);
                            if (callback != null) {
                                callback.onFailure(errorMessage);

                            }
                        }
                    }
                } else if (activity != null) {
                    // Activity mode asks the user through the system uninstall screen and waits
                    // for the result with request code 4.
                    Logger.debug(TAG, "run: using activity mode");
                    Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());
                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                    uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    if (!InstallerHolder.getInstaller().shouldUseNewTask()) {
                        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    activity.startActivityForResult(uninstallIntent, 4);
                } else {
                    // Without an activity, the installer's uninstall interface is launched with
                    // the system uninstall intent embedded. The result comes back as a local
                    // broadcast whose action combines the package and the current time, so
                    // concurrent requests do not share a receiver.
                    Intent uninstallInterface = InstallerHolder.getInstaller().getUninstallIntent();

                    Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());
                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                    uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    uninstallInterface.putExtra(InstallerHolder.getInstaller().getExtraKey("EXTRA_TARGET_ACTIVITY_INTENT"), uninstallIntent);

                    String broadcastAction = "uninstall-" + appInfo.getPackageName() + System.currentTimeMillis();
                    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context receiverContext, Intent intent) {
                            // An error extra is reported under command id Long.MIN_VALUE.
                            // Otherwise the command id comes back from the result intent, and only
                            // RESULT_CANCELED is turned into a failure. A successful removal is
                            // left to uninstallReceiver.
                            String error = intent.getStringExtra(InstallerHolder.getInstaller().getExtraKey("EXTRA_RESULT_ERROR_MSG"));
                            long commandId;
                            String failureMessage = null;
                            if (error != null) {
                                LoggerKt.logFailure("Error occurred while requesting user to allow uninstall. Error:" + error, FailureEvents.commandFailure(TAG, "App Management", "UNINSTALL"));
                                failureMessage = "Internal Error";
                                commandId = Long.MIN_VALUE;
                            } else {
                                commandId = intent.getLongExtra("EXTRA_COMMAND_OBJ", Long.MIN_VALUE);
                                if (commandId != Long.MIN_VALUE) {
                                    int result = intent.getIntExtra(InstallerHolder.getInstaller().getExtraKey("EXTRA_RESULT_CODE"), Integer.MIN_VALUE);
                                    if (result == Activity.RESULT_CANCELED) {
                                        failureMessage = "User denied application uninstallation";
                                    }
                                }
                            }
                            if (failureMessage != null) {
                                InstallerHolder.getInstaller().reportCommandResult(context, commandId, false, failureMessage);
                            }
                            // The receiver unregisters after its first result.
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                        }
                    };
                    LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(broadcastAction));

                    Intent resultIntent = new Intent(broadcastAction);
                    // Carries this instance's command id so the result broadcast can report
                    // against the right command.
                    resultIntent.putExtra("EXTRA_COMMAND_OBJ", commandId);
                    uninstallInterface.putExtra(InstallerHolder.getInstaller().getExtraKey("EXTRA_RESULT_BROADCAST_INTENT"), resultIntent);
                    uninstallInterface.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(uninstallInterface);
                }
            }
        } else {
            // Picks the most specific reason in this order: missing min SDK, missing version code,
            // then min SDK above the device level. For example, min SDK 30 on SDK 28 gives the
            // "not supported" message. An unknown operation leaves the string empty and falls back
            // to the generic invalid-operation text.
            String failureMessage = "";
            if (operation == OPERATION_INSTALL) {
                if (minSdkVersion == -1L) {
                    failureMessage = "Min SDK version is null for " + appInfo.getApplicationName();
                } else if (this.versionCode == -1) {
                    failureMessage = "Version code is null for " + appInfo.getApplicationName();
                } else if (minSdkVersion > Build.VERSION.SDK_INT) {
                    failureMessage = "App is not supported on this android version " + appInfo.getApplicationName();
                }
            }

            if (failureMessage.isEmpty() && context != null) {
                failureMessage = context.getString(R.string.invalid_operation_message, appInfo.getApplicationName());
            }

            LoggerKt.logFailure("Failed to install: " + appInfo.getApplicationName() + ", reason: " + failureMessage, FailureEvents.commandFailure(TAG, "App Management", "INSTALL"));
            sendCommandStatus(false, failureMessage);

            if (callback != null) {
                callback.onFailure(failureMessage);
            }
        }
    }

    /**
     * From M on, the installer's seamless setting decides. Below M, silent installs go through the
     * supervisor service. So installing the supervisor package itself while it is absent forces
     * non-seamless mode.
     */
    public boolean isSeamlessInstallSupported() {
        boolean isMOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        boolean seamlessEnabled = InstallerHolder.getInstaller().isSeamlessEnabled();
        String supervisorPkg = CommonsUtils.getOculusSupervisorPackage();

        if (isMOrLater) {
            return seamlessEnabled;
        }

        boolean installingSupervisor = appInfo.getPackageName().equals(supervisorPkg);
        boolean supervisorNotInstalled = !AppUtils.doesPackageExist(context, supervisorPkg);

        return seamlessEnabled && !(installingSupervisor && supervisorNotInstalled);
    }

    /**
     * Nothing is sent for command id -1 or for app-sync commands. A success with a configuration
     * sends the JSON wrapped under "managedAppConfigurations". For example, {"k":1} becomes
     * {"managedAppConfigurations":{"k":1}}. A configuration that does not parse is reported as a
     * failure carrying the parse message.
     */
    public void sendCommandStatus(boolean isSuccess, String premessage) {
        if (commandId != -1L
                && commandId != InstallerHolder.getInstaller().getAppSyncCommandId()) {
            if (isSuccess) {
                if (TextUtils.isEmpty(managedAppConfig)) {
                    Logger.debug(TAG, "sendCommandStatus: no config available");
                    InstallerHolder.getInstaller().reportCommandResult(context, this.commandId, true, premessage);
                    return;
                }

                Logger.debug(TAG, "setManagedAppConfigurations: config " + managedAppConfig);
                JSONObject response = new JSONObject();

                try {
                    response.put("managedAppConfigurations", new JSONObject(managedAppConfig));
                    InstallerHolder.getInstaller().sendAppConfig(response.toString(), commandId, premessage);
                } catch (JSONException e) {
                    LoggerKt.logFailureThrowable("setManagedAppConfigurations: error ", e, FailureEvents.parseFailure(TAG, "App Management", "Manage App Config"));
                    InstallerHolder.getInstaller().reportCommandResult(context, this.commandId, false, e.getMessage());
                }
            } else {
                InstallerHolder.getInstaller().reportCommandResult(context, this.commandId, false, premessage);
            }
        }
    }

    /**
     * Sets the kiosk-updating flag when the target is the kiosk app. installReceiver clears the
     * flag once the install result arrives.
     */
    public void updateKioskAppStatus() {
        String packageName = InstallerHolder.getInstaller().getKioskAppPackage();
        if (packageName != null) {
            boolean isKioskApp = packageName.equals(appInfo.getPackageName());
            Logger.debug(TAG, "updatingKioskApp: package: " + packageName +
                    " updating: " + isKioskApp);
            if (isKioskApp) {
                CommonsUtils.setKioskAppUpdating(context, true);
            }
        }
    }

    public void addAppInstallDetailsToDB(ApplicationInfo appInfo) {
        Logger.debug(TAG, "addAppInstallDetailsToDB: " + appInfo);
        InstallerHolder.getInstaller().saveAppInstallDetails(appInfo);
    }

    /**
     * The receiver is registered before the install starts so the result broadcast cannot arrive
     * first. packageExists is captured up front only to choose the failure message.
     */
    @SuppressLint("NewApi")
    public void installAppFromPaths(ArrayList<String> installPaths) {
        Logger.debug(TAG, "installAppFromPaths: " + installPaths);
        // Read before the install starts, so the catch block can tell whether a previous version
        // remains on the device.
        boolean packageExists = InstallerHolder.getInstaller().getInstalledPackageNames().contains(appInfo.getPackageName());

        updateKioskAppStatus();

        // The choice of filter must match installReceiver's branches. Seamless mode waits for the
        // private completion action; otherwise it watches package additions.
        if (isSeamlessInstallSupported()) {
            Logger.info(TAG, "installAppFromPaths: seamless app installation supported");
            IntentFilter installFilter = new IntentFilter("com.ralrilin.elrarex.INSTALL_COMPLETE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Tiramisu and later the receiver is registered as not exported, so only
                // broadcasts from this app reach it.
                context.registerReceiver(installReceiver, installFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(installReceiver, installFilter);
            }
        } else {
            IntentFilter installFilter = new IntentFilter();
            installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            installFilter.addDataScheme("package");
            context.registerReceiver(installReceiver, installFilter);
        }

        // The legacy install flag is reset only on API 21 and 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            InstallerHolder.getInstaller().setLegacyInstallFlag(false);
        }

        try {
            if (isSeamlessInstallSupported()) {
                Logger.info(TAG, "installAppFromPaths: attempting seamless app installation");

                // Paths are recorded before the install so clearDownloadFiles can delete them when
                // the result arrives.
                downloadPaths.addAll(installPaths);
                boolean result = installPackageSilently(context, installPaths, appInfo);
                // A false result means no broadcast will follow. The receiver is unregistered and
                // the failure is reported here.
                if (!result && context != null) {
                    ((BaseReceiver) installReceiver).safelyUnregister(context);
                    String errorMessage = context.getString(R.string.install_error_message_unknown_error, appInfo.getApplicationName());
                    sendCommandStatus(false, errorMessage);
                    if (callback != null) {
                        callback.onFailure(errorMessage);
                    }
                }
            } else {
                if (activity != null) {
                    Logger.info(TAG, "installAppFromPaths: installing app using prompt");
                    // The callback is stored in InstallStateHolder so the activity result for
                    // request code 3 can report through it. Only the first path is passed to the
                    // prompt.
                    InstallStateHolder.setCallback(callback);
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(Uri.fromFile(new File(installPaths.get(0))));
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    if (!InstallerHolder.getInstaller().shouldUseNewTask()) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    activity.startActivityForResult(intent, 3);
                } else {
                    Logger.debug(TAG, "installAppFromPaths: using Installer component");
                    // ApkInstaller is given only the first path and reports through the listener
                    // below instead of a broadcast.
                    ApkInstaller installer = new ApkInstaller(context, installPaths.get(0), appInfo.getPackageName());
                    installer.start(new ApkInstaller.InstallListener() {
                        private int lastProgress;

                        @Override
                        public void onProgress(float progress) {
                            // Fractional progress becomes a whole percentage, so 0.42 gives 42.
                            // Repeated percentages are not forwarded.
                            int percentage = (int) (progress * 100);
                            if (percentage != lastProgress) {
                                Logger.debug(TAG + "$Installer", "onProgress: " + percentage);
                                if (callback != null) {
                                    callback.onProgress(percentage);
                                }
                            }
                            lastProgress = percentage;
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Logger.debugWithThrowable(TAG + "$Installer", "onFailure", t);
                            sendCommandStatus(false, t.getMessage());
                            if (callback != null && context != null) {
                                String errorMessage = context.getString(R.string.install_error_message_with_reason, appInfo.getApplicationName(), t.getMessage());
                                callback.onFailure(errorMessage);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Logger.debug(TAG + "$Installer", "onSuccess");
                            sendCommandStatus(true, null);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                }
            }

            // onStarted follows the hand-off in every branch that does not throw.
            if (callback != null) {
                callback.onStarted();
            }
        } catch (Exception e) {
            LoggerKt.logFailureThrowable("Failed to install app due to Exception", e, FailureEvents.handledRuntimeExceptionFailure(TAG, "App Management", "INSTALL"));
            ((BaseReceiver) installReceiver).safelyUnregister(context);
            if (packageExists) {
                LoggerKt.logFailure("Failed to install app due to Exception," +
                                " Reverting to previous installed version",
                        FailureEvents.commandFailure(TAG, "App Management", "INSTALL"));

                sendCommandStatus(false, "Failed to install app due to Exception, " +
                        "Reverting to previous installed version");
            } else {
                LoggerKt.logFailure("Failed to install app due to Exception", FailureEvents.commandFailure(TAG, "App Management", "INSTALL"));
                sendCommandStatus(false, "Failed to install app due to Exception");
            }

            if (callback != null && context != null) {
                callback.onFailure(context.getString(R.string.installation_failed_due_to_exception));
            }
        }
    }

    /**
     * Sends the command status first, then the callback. A failure wraps the reason in a localized
     * message and logs it; a success calls onSuccess. The callback is skipped when callback or
     * context is null.
     */
    public void reportAppInstallStatus(boolean status, String message) {
        Logger.debug(TAG, "reportAppInstallStatus: " + status);

        sendCommandStatus(status, message);
        if (callback != null && context != null) {
            if (!status) {
                callback.onFailure(context.getString(R.string.install_error_message_with_reason, appInfo.getApplicationName(), message));
                LoggerKt.logFailure(appInfo.getPackageName() + " - Failure reason: " + " " + message, FailureEvents.commandFailure(TAG, "COMMAND", "INSTALL"));
            } else {
                callback.onSuccess();
            }
        }
    }

}
