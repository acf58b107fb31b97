/*
 * Checks for, downloads and installs newer APKs of internal apps, the DPC, the helper and the
 * remote viewer, through one process-wide instance. Version info comes from the enterprise API via
 * getLatestAppInfo, from the update service's release-channel endpoints, or from a remote-config
 * JSON string. Every path that finds a newer build ends in downloadApk, which queues a download,
 * checks the DPC signature when that package is the target, and hands the file to install.
 * inProgressUrls is shared by all callers and holds one download per URL until it is released.
 * Results reach callers through an UpdateListener.
 */
package com.alviza.installer.updater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alviza.installer.ApkInstaller;
import com.alviza.installer.AppUtils;
import com.alviza.installer.HelperConfig;
import com.alviza.installer.InstallerHolder;
import com.alviza.installer.api.UpdateServiceFactory;
import com.alviza.installer.download.Download;
import com.alviza.installer.download.DownloadInfoBuilder;
import com.alviza.installer.download.DownloadNotifier;
import com.ralrilin.lazy.AdminChecker;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.elrarex.api.EnterpriseApi;
import com.ralrilin.elrarex.models.appmgmt_models.ApplicationResponse;
import com.ralrilin.elrarex.models.appmgmt_models.Result;
import com.ralrilin.elrarex.models.appmgmt_models.Version;
import com.ralrilin.elrarex.models.provisioning_models.AdminExtrasBundle;
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.threading.Dispatcher;

import io.selvarex.commons.CommonsUtils;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;
import remoteconfig.RemoteManager;

import java.security.MessageDigest;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instances come only from getInstance because the constructor is private; the only instance state
 * is the application context.
 */
public class Updater {

    /**
     * Set once by getInstance and never reset, so the context passed by the first caller is the
     * one every later call uses.
     */
    private static Updater instance;

    /**
     * Guards creation of instance in getInstance; once instance is set, readers skip the lock.
     */
    private static final Object instanceLock = new Object();

    /**
     * Holds the application context rather than the caller's, so the shared instance keeps no
     * reference to an Activity or Service that may be destroyed.
     */
    private final Context appContext;

    /**
     * Holds the URLs with a download or install under way; every access synchronizes on the set
     * itself. downloadApk adds an entry, which is removed when queueing fails, the download fails,
     * or clearDownload runs after install. Until then, a second request for the same URL is
     * rejected with "Download is in progress", even for another package name.
     */
    private static final HashSet<String> inProgressUrls = new HashSet<>();

    private Updater(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Renders each byte as two uppercase hex digits, high nibble first. Example: the bytes 0x1F
     * and (byte) 0xA0 give "1FA0". Signatures are hashed to this form so they can be compared as
     * strings.
     */
    public static String toHex(byte[] bytes) {
        char[] hexDigits = "0123456789ABCDEF".toCharArray();
        // Two output characters per byte, so an empty array gives an empty string.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a negative byte back into 0..255, for example -96 into 160, so both
            // index lookups stay within 0..15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Lazy singleton with double-checked locking. The outer null test avoids taking the lock once
     * the instance exists. The inner test stops two threads that both saw null from building two
     * instances.
     */
    public static Updater getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new Updater(context);
                }
            }
        }
        return instance;
    }

    /**
     * True only when the installed remote viewer's version code is strictly lower than the given
     * one; an equal version counts as current.
     */
    private static boolean isRemoteViewerOutdated(Context context, long remoteViewerUpdateVersion) {
        return AppUtils.getAppVersionCodeAsLong(context, "io.esper.remoteviewer") < remoteViewerUpdateVersion;
    }

    /**
     * Rejects null, the empty string, and the literal text "null" in any letter case, so a
     * remote-config value of "NULL" is treated as absent.
     */
    private static boolean isUsableString(String str) {
        return str != null && str.length() > 0 && !"null".equalsIgnoreCase(str);
    }

    /**
     * Reports onStartUpdate before downloading, then leaves success or failure to downloadApk and
     * install.
     */
    private void initiateRemoteViewerUpdate(String downloadUrl, UpdateListener listener) {
        Logger.debug("Updater", "initiateRemoteViewerUpdate: downloadUrl = " + downloadUrl);
        listener.notifyUpdateStart();
        downloadApk(downloadUrl, "io.esper.remoteviewer", listener);
    }

    /**
     * Returns true only when the JSON has both keys, a non-empty updateUrl and an updateVersion
     * above zero. In that case this method has already driven the listener, either by starting a
     * download or by reporting success. False means malformed JSON, a missing key or a bad value;
     * the listener has then been told nothing, so the caller must fall back.
     */
    private boolean updateFromRemoteViewerJson(String jsonString, UpdateListener listener) {
        boolean isJsonValid = false;
        String remoteViewerUpdateUrl = null;
        // The -1 survives only when parsing fails, and it never reaches the version comparison
        // because isJsonValid stays false.
        long remoteViewerUpdateVersion = -1;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Missing keys are turned into a JSONException so they share the catch path with
            // malformed text.
            if (!jsonObject.has("updateUrl") || !jsonObject.has("updateVersion")) {
                throw new JSONException("Either key 'updateUrl' OR 'updateVersion' is not present.");
            }
            remoteViewerUpdateUrl = jsonObject.getString("updateUrl");
            remoteViewerUpdateVersion = jsonObject.getLong("updateVersion");
            // Example: an empty updateUrl, or an updateVersion of 0, is logged and rejected
            // without an exception.
            if (remoteViewerUpdateUrl.isEmpty() || remoteViewerUpdateVersion <= 0) {
                Logger.debug("Updater", "updateRemoteViewerViaRemoteConfigProvidedJSONString: Either value of remoteViewerUpdateUrl {"
                        + remoteViewerUpdateUrl + "} OR remoteViewerUpdateVersion {"
                        + remoteViewerUpdateVersion + "} is not valid.");
            } else {
                isJsonValid = true;
            }
        } catch (JSONException exception) {
            Logger.errorWithThrowable("Updater", "updateRemoteViewerViaRemoteConfigProvidedJSONString: JSONException occurred.", exception);
        }
        if (isJsonValid) {
            Logger.debug("Updater", "updateRemoteViewerViaRemoteConfigProvidedJSONString: remoteViewerUpdateVersion = " + remoteViewerUpdateVersion);
            // Compare installed app version to version return above.
            if (isRemoteViewerOutdated(appContext, remoteViewerUpdateVersion)) {
                this.initiateRemoteViewerUpdate(remoteViewerUpdateUrl, listener);
            } else {
                Logger.debug("Updater", "updateRemoteViewerViaRemoteConfigProvidedJSONString: packageName = " + "io.esper.remoteviewer" + ": already up to date");
                listener.notifySuccess();
            }
        }
        return isJsonValid;
    }

    /**
     * Base listener for every update flow. The notify methods are package-private, so only this
     * package fires them. All of them except notifyProgress go through post and so run their
     * callback on the main thread. notifyProgress calls onProgress directly, on whatever thread
     * reported the progress.
     */
    public abstract static class UpdateListener implements Dispatcher {

        /**
         * Wraps the message in a plain Exception so both failure paths arrive at the single
         * onFailure(Throwable).
         */
        void notifyFailure(String message) {
            post(() -> this.onFailure(new Exception(message)));
        }

        void notifyError(Throwable throwable) {
            post(() -> this.onFailure(throwable));
        }

        void notifyProgress(float progress) {
            this.onProgress(progress);
        }

        void notifyStart() {
            post(this::onStartCheck);
        }

        void notifyUpdateStart() {
            post(this::onStartUpdate);
        }

        void notifySuccess() {
            post(this::onSuccess);
        }

        public abstract void onProgress(float progress);
        public abstract void onStartCheck();
        public abstract void onFailure(Throwable throwable);
        public abstract void onSuccess();
        public abstract void onStartUpdate();

        /**
         * Subclasses may override post to deliver callbacks elsewhere; every notify method except
         * notifyProgress uses it.
         */
        @Override
        public void post(Runnable runnable) {
            ExecutorUtils.runOnMainThread(runnable);
        }
    }

    /**
     * Concrete listener that only logs each event; callers subclass it to override just the
     * callbacks they need.
     */
    public static class LoggingUpdateListener extends UpdateListener {
        @Override
        public void onProgress(float progress) {
            Logger.debug("Updater", "onProgress: " + progress);
        }

        @Override
        public void onStartCheck() {
            Logger.debug("Updater", "onStartCheck");
        }

        @Override
        public void onFailure(Throwable throwable) {
            Logger.debugWithThrowable("Updater", "onFailure", throwable);
        }

        @Override
        public void onSuccess() {
            Logger.debug("Updater", "onSuccess");
        }

        @Override
        public void onStartUpdate() {
            Logger.debug("Updater", "onStartUpdate");
        }
    }

    /**
     * Folds success and failure into one onComplete for callers that only need to know the attempt
     * ended; start and progress events are still just logged. When the listener is driven through
     * the notify methods, onComplete runs on the main thread. The release-channel checks call
     * onFailure directly, so in that case it runs on the caller's thread.
     */
    public abstract static class CompletionUpdateListener extends LoggingUpdateListener {

        @Override
        public void onSuccess() {
            onComplete();
        }

        @Override
        public void onFailure(Throwable throwable) {
            onComplete();
        }

        public abstract void onComplete();
    }

    /**
     * Hands the downloaded file to ApkInstaller and relays its events. On both outcomes onDone
     * runs before the listener is notified. When onDone is clearDownload, the URL is therefore
     * already released when a caller sees the result, and an immediate retry is not rejected.
     */
    private void install(String filePath, final String packageName, final UpdateListener listener, final Runnable onDone) {
        Logger.debug("Updater", "install: " + packageName);
        ApkInstaller installer = new ApkInstaller(appContext, filePath, packageName);
        installer.start(new ApkInstaller.InstallListener() {

            // A per-package log tag keeps concurrent installs apart in the log.
            String tag = "Updater$InstallListener$" + packageName;

            @Override
            public void onProgress(float progress) {
                Logger.debug(tag, "onProgress: " + progress);
                listener.notifyProgress(progress);
            }

            @Override
            public void onFailure(Throwable exception) {
                Logger.debugWithThrowable(tag, "onFailure", exception);
                onDone.run();
                listener.notifyError(exception);
            }

            @Override
            public void onSuccess() {
                Logger.debug(tag, "onSuccess");
                onDone.run();
                listener.notifySuccess();
            }
        });
    }

    /**
     * Hashes the APK file's first signer certificate with the "SHA" MessageDigest and returns it
     * as uppercase hex. Any exception yields an empty string, which onCompleted treats as a failed
     * check. This includes a file the PackageManager cannot parse, which leaves pi null.
     */
    public String getApkSignature(Context context, String filePath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            Signature releaseSig = pi.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(releaseSig.toByteArray());
            String releaseSignature = toHex(md.digest());
            Logger.debug("Updater", "getApkSignature: releaseSig " + releaseSignature);
            return releaseSignature;
        } catch (Exception e) {
            Logger.errorWithThrowable("Updater", "getApkSignature: failed", e);
            return "";
        }
    }

    /**
     * Copies three admin extras from the provisioning config into a Bundle. "environment" is the
     * key getLatestAppInfo requires, and CommonsUtils uses the bundle for the base URL, the auth
     * header and the API URL.
     */
    public Bundle buildBundleFromConfig(ProvisioningConfig provisioningConfig) {
        AdminExtrasBundle adminExtrasBundle = provisioningConfig.getAdminExtrasBundle();
        Bundle extrasBundle = new Bundle();
        extrasBundle.putString("environment", adminExtrasBundle.getEnvironment());
        extrasBundle.putString("enterpriseId", adminExtrasBundle.getEnterpriseId());
        extrasBundle.putString("authToken", adminExtrasBundle.getAuthToken());
        return extrasBundle;
    }

    /**
     * Produces the same kind of hash as getApkSignature, but from an installed package, so the two
     * can be compared. From Android P on it hashes the first entry of the signing-certificate
     * history; earlier versions use the legacy signatures array. An empty string means no
     * signature was found or the lookup threw, for example for a package that is not installed.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public String getInstalledPackageSignature(Context context, String packageName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //higher Versions
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                // A null signingInfo falls through to the empty result.
                if (info.signingInfo != null) {
                    Signature[] sigs = info.signingInfo.getSigningCertificateHistory();
                    if ((sigs.length > 0)) {
                        Signature currentSig = sigs[0];
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(currentSig.toByteArray());
                        String currentSignature = toHex(md.digest());
                        Logger.debug("Updater", "getInstalledPackageSignature: result " + packageName + " " + currentSignature);
                        return currentSignature;
                    }
                }
            } else {
                //lower
                Signature[] sigs = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                if (sigs != null && sigs.length > 0) {
                    Signature currentSig = sigs[0];
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(currentSig.toByteArray());
                    String currentSignature = toHex(md.digest());
                    Logger.debug("Updater", "getInstalledPackageSignature: result " + packageName + " " + currentSignature);
                    return currentSignature;
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("Updater", "getInstalledPackageSignature: failed", e);
        }
        return "";
    }


    /**
     * Asks the enterprise API about the package and reports through the callback. onUpdateFound
     * receives the download URL when the first version of the first result has a higher build
     * number than currentBuildVersion; otherwise onFailure receives a reason. updateInternalApp
     * matches the "update not found, local version is: " message by prefix to mean up to date, so
     * its wording must stay in step there.
     */
    public void getLatestAppInfo(String packageName, Bundle extrasBundle, long currentBuildVersion, PostProvisioningUpdater.UpdateInfoCallback callback) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.error("Updater", "getLatestAppInfo: invalid package name passed");
            callback.onFailure("Empty package name passed");
            return;
        }

        // The environment value is needed to build the client's base URL, so without it no request
        // is made.
        if (extrasBundle == null || TextUtils.isEmpty(extrasBundle.getString("environment"))) {
            Logger.error("Updater", "getLatestAppInfo: Endpoint Url Not Found or Bundle is null");
            callback.onFailure("Endpoint Url Not Found");
            return;
        }

        EnterpriseApi enterpriseApi =
                HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(extrasBundle)).create(EnterpriseApi.class);
        // The token from the bundle is used first, and an empty one falls back to the header
        // stored on the device.
        String authToken = CommonsUtils.buildAuthorizationHeader(extrasBundle);
        String currentAuthToken;
        Logger.debug("Updater", "updateDpc: authToken in config = " + (TextUtils.isEmpty(authToken) ? "<empty>" : "<set>"));
        if (TextUtils.isEmpty(authToken)) {
            // fall back to the device auth token when the config has none
            currentAuthToken = CommonsUtils.getAuthorizationHeader(appContext);
        } else {
            currentAuthToken = authToken;
        }
        Call<ApplicationResponse> call = enterpriseApi.getApplicationByPackage(
                currentAuthToken, CommonsUtils.getEnterpriseApiUrl(extrasBundle), packageName);
        call.enqueue(new Callback<ApplicationResponse>() {
            @Override
            public void onFailure(Call<ApplicationResponse> call, Throwable t) {
                Logger.errorWithThrowable("Updater", "getLatestAppInfo: ", t);
                callback.onFailure("Api Call Failure: " + t.getMessage());
            }

            @Override
            public void onResponse(Call<ApplicationResponse> call, Response<ApplicationResponse> response) {
                Logger.debug("Updater", "getLatestAppInfo: onResponse: " + response.code() + ", body = " + response.body());
                // A non-2xx code, a missing body, or a null or empty result list all end as the
                // same "bad response" failure.
                if (!response.isSuccessful() || response.body() == null || response.body().getResults() == null || response.body().getResults().isEmpty()) {
                    Logger.error("Updater", "getLatestAppInfo: " + "bad response");
                    callback.onFailure("bad response");
                } else {
                    // Only the first result and its first version are considered, so the order the
                    // server returns decides which build is compared.
                    Result result = response.body().getResults().get(0);
                    if (result.getVersions() == null || result.getVersions().isEmpty()) {
                        Logger.error("Updater", "getLatestAppInfo: " + "no versions in list");
                        callback.onFailure("no versions in list");
                    } else {
                        Version version = result.getVersions().get(0);
                        try {
                            // Example: buildNumber "120" with current 118 finds an update; with
                            // current 120 it reports "update not found, local version is: 120". A
                            // non-numeric or null buildNumber throws NumberFormatException, which
                            // is caught below.
                            long newAppVersionCode = Long.parseLong(version.getBuildNumber());
                            if (newAppVersionCode > currentBuildVersion) {
                                callback.onUpdateFound(version.getDownloadUrl());

                            } else {
                                Logger.debug("Updater", "getLatestAppInfo: update not found, local version is: " + currentBuildVersion);
                                callback.onFailure("update not found, local version is: " + currentBuildVersion);
                            }
                        } catch (RuntimeException e) {
                            Logger.errorWithThrowable("Updater", "getLatestAppInfo: ", e);
                            callback.onFailure("Exception while parsing version: " + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks this app's own package against the installer's DPC version code, using the auth
     * bundle stored on the device.
     */
    public void checkSelfUpdate(Context context, PostProvisioningUpdater.UpdateInfoCallback callback) {
        getLatestAppInfo(context.getPackageName(), DpcBaseUtils.getAuthDetailsBundle(context), InstallerHolder.getInstaller().getDpcVersionCode(), callback);
    }

    /**
     * Queues a download of url and, when it completes, installs it as packageName, reporting
     * through listener. A second call for a URL that is still in progress fails at once rather
     * than waiting.
     */
    public void downloadApk(final String url, final String packageName, final UpdateListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.notifyFailure("Invalid URL");
            return;
        }

        // The check and the insert happen under one lock, so two concurrent calls for the same URL
        // cannot both start.
        synchronized (inProgressUrls) {
            if (inProgressUrls.contains(url)) {
                Logger.debug("Updater", "Update is already in progress, rejecting duplicate request for url" + url);
                listener.notifyFailure("Download is in progress");
                return;
            } else {
                inProgressUrls.add(url);
            }
        }

        Logger.debug("Updater", "update: downloading using Nimbus DM");

        // The second argument must match the one findDownload uses in clearDownload, or the
        // finished download would not be found and removed.
        Download download = InstallerHolder.getInstaller().getDownloadManager().createDownload(new DownloadInfoBuilder(
                url,
                1
        ).build());

        // Releasing the URL here keeps a failed queueing attempt from blocking later requests for
        // it.
        if (download == null) {
            synchronized (inProgressUrls) {
                inProgressUrls.remove(url);
            }
            listener.notifyFailure("download could not be queued");
            return;
        }

        // The observer is registered before start so that no event is missed.
        download.addListener(new Download.DownloadObserver() {

            String tag = "Updater$EsperDownloadListener$" + packageName;

            @Override
            public void post(Runnable runnable) {
                ExecutorUtils.runOnMainThread(runnable);
            }

            @Override
            public void onStarted(Download download) {
                DownloadNotifier.notifyStarted(this, download);
            }

            // Removes the download record and releases the URL. It is passed to install as onDone,
            // so both happen only after the installer reports back. A missing record is logged,
            // and the URL is still released.
            private void clearDownload() {
                Download download = InstallerHolder.getInstaller().getDownloadManager().findDownload(url, 1);
                if (download != null) {
                    download.remove();
                } else {
                    Logger.error(tag, "clearDownload: download is null");
                }
                synchronized (inProgressUrls) {
                    inProgressUrls.remove(url);
                }
            }

            @Override
            public void onCompleted(Download completedDownload) {
                Logger.debug(tag, "onCompleted");
                // Only for the hard-coded DPC package name: the downloaded APK's signature must
                // equal that of this running app, and both must be non-empty, before install runs.
                // A mismatch removes the download and fails with "DPC signature differs".
                try {
                    // Verify signature if DPC
                    if (packageName.equals("io.selvarex.elrarex")) {
                            String installedAppSignature = getInstalledPackageSignature(appContext, appContext.getPackageName());
                            String releaseSignature = getApkSignature(appContext, completedDownload.getSavePath());
                            if (!installedAppSignature.isEmpty() && !releaseSignature.isEmpty() && installedAppSignature.equals(releaseSignature)) {
                                Logger.debug(tag, "onCompleted: DPC signature match, proceed to update DPC");
                                install(completedDownload.getSavePath(), packageName, listener, this::clearDownload);
                            } else {
                                Logger.error(tag, "onCompleted: DPC signature doesn't match");
                                clearDownload();
                                listener.notifyFailure("DPC signature differs");
                            }
                    } else {
                        Logger.debug(tag, "onCompleted: proceed to install");
                        install(completedDownload.getSavePath(), packageName, listener, this::clearDownload);
                    }
                } catch (Exception exception) {
                    Logger.errorWithThrowable(tag, "update: onCompleted: Exception while trying to Install", exception);
                    LoggerKt.logFailureThrowable("onCompleted error: " + exception.getMessage(), exception,
                            FailureEvents.handledRuntimeExceptionFailure(tag, "Updater", "App Update"));
                    String message = exception.getMessage();
                    listener.notifyFailure(message == null ? "Dpc update failed" : message);
                }
            }

            @Override
            public void onProgress(Download download, boolean commit) {
                // An unknown or zero total size would divide by zero, so progress is reported only
                // once the size is known. Example: 512 of 2048 bytes gives 0.25.
                if (download.getTotalSize() <= 0) {
                    return;
                }
                float progress = ((float) download.getBytesDownloaded()) / download.getTotalSize();
                Logger.debug(tag, "onProgress: " + progress);
                listener.notifyProgress(progress);
            }

            @Override
            public void onFailed(Download failedDownload) {
                Logger.errorWithThrowable(tag, "onFailed", failedDownload.getError());
                synchronized (inProgressUrls) {
                    inProgressUrls.remove(url);
                }
                clearDownload();
                listener.notifyError(failedDownload.getError());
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
     * Uses the device's stored auth bundle, through updateInternalAppFromDevice, with the
     * installer's DPC package name and version code.
     */
    public void updateDpc(UpdateListener listener) {
        updateInternalAppFromDevice(InstallerHolder.getInstaller().getDpcPackageName(), InstallerHolder.getInstaller().getDpcVersionCode(), listener);
    }

    /**
     * Same as updateDpc, but the credentials come from a provisioning config instead of the
     * device.
     */
    public void updateDpcWithConfig(UpdateListener listener, ProvisioningConfig config) {
        updateInternalAppFromConfig(config, InstallerHolder.getInstaller().getDpcPackageName(), InstallerHolder.getInstaller().getDpcVersionCode(), listener);
    }

    /**
     * onDone runs once the attempt ends, whether it succeeded or failed.
     */
    public void updateDpcThen(final Runnable onDone) {
        updateDpc(new CompletionUpdateListener() {
            @Override
            public void onComplete() {
                onDone.run();
            }
        });
    }

    public void updateDpcWithConfigThen(final Runnable onDone, ProvisioningConfig config) {
        updateDpcWithConfig(new CompletionUpdateListener() {
            @Override
            public void onComplete() {
                onDone.run();
            }
        }, config);
    }

    /**
     * Runs the enterprise-API flow: notifyStart, then the version lookup, then notifyUpdateStart
     * and downloadApk when a newer build exists.
     */
    public void updateInternalApp(Bundle extrasBundle, final String packageName, final long currentBuildVersion, final UpdateListener listener) {

        Logger.debug("Updater", "updateEsperInternalApps: updating Nimbus App: " + packageName);
        listener.notifyStart();
        getLatestAppInfo(packageName, extrasBundle, currentBuildVersion, new PostProvisioningUpdater.UpdateInfoCallback() {
            @Override
            public void onUpdateFound(String url) {
                listener.notifyUpdateStart();
                // Catches exceptions thrown synchronously while queueing; later failures come back
                // through the listener instead.
                try {
                    downloadApk(url, packageName, listener);
                } catch (Exception exception) {
                    Logger.errorWithThrowable("Updater", "updateEsperInternalApps: onSuccess: Exception while trying to update: ", exception);
                    LoggerKt.logFailureThrowable("updateEsperInternalApps: " + exception.getMessage(), exception,
                            FailureEvents.handledRuntimeExceptionFailure("Updater", "Updater", "App Update"));
                    String message = exception.getMessage();
                    listener.notifyFailure(message == null ? "Dpc update failed" : message);
                }
            }

            @Override
            public void onFailure(String error) {
                // The up-to-date message from getLatestAppInfo counts as success. Example:
                // installed and server build both 57 gives "update not found, local version is:
                // 57", so onSuccess fires.
                if (error != null && error.startsWith("update not found, local version is: ")) {
                    listener.notifySuccess();
                } else {
                    listener.notifyFailure(error);
                }
            }
        });
    }

    public void updateInternalAppFromConfig(ProvisioningConfig provisioningConfig, String packageName, long currentBuildVersion, final UpdateListener listener) {
        // The bundle comes from the config's admin extras, so this works before any credentials
        // are stored on the device.
        Bundle bundle = buildBundleFromConfig(provisioningConfig);
        updateInternalApp(bundle, packageName, currentBuildVersion, listener);
    }

    public void updateInternalAppFromDevice(String packageName, long currentBuildVersion, final UpdateListener listener) {
        Bundle bundle = DpcBaseUtils.getAuthDetailsBundle(appContext);
        updateInternalApp(bundle, packageName, currentBuildVersion, listener);
    }

    /**
     * Asks the update service for the release channel's helper info and installs the helper APK
     * when its version does not match. Without a release channel it calls onFailure directly,
     * skipping post and notifyStart, so that callback runs on the caller's thread.
     */
    public void updateHelperApp(final UpdateListener listener) {
        String releaseChannel = InstallerHolder.getInstaller().getReleaseChannel();
        if (TextUtils.isEmpty(releaseChannel)) {
            Logger.debug("Updater", "updateHelper: aborting, release channel not set");
            listener.onFailure(new Exception("release channel not set"));
            return;
        }
        Call<HelperConfig> call = UpdateServiceFactory.getUpdateService().getDpcVersionInfo(releaseChannel);

        listener.notifyStart();

        call.enqueue(new Callback<HelperConfig>() {
            @Override
            public void onFailure(Call<HelperConfig> call, Throwable t) {
                Logger.debugWithThrowable("Updater", "updateHelper", t);
                listener.notifyError(t);
            }

            @Override
            public void onResponse(Call<HelperConfig> call, Response<HelperConfig> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Logger.debug("Updater", "updateHelper: aborting, HTTP " + response.code());
                    listener.notifyFailure("bad response");
                    return;
                }
                HelperConfig config = response.body();
                // AdminChecker decides whether the installed helper matches the advertised
                // version; a match is reported as success with no download.
                if (AdminChecker.isPackageVersionMatch(appContext, "io.selvarex.helper", config.getHelperVersion(), true)) {
                    Logger.debug("Updater", "updateHelper: already up to date");
                    listener.notifySuccess();
                } else {
                    listener.notifyUpdateStart();
                    downloadApk(config.getHelperDownloadUrl(), "io.selvarex.helper", listener);
                }
            }
        });
    }

    /**
     * onDone runs after the helper update either succeeds or fails.
     */
    public void updateHelperThen(final Runnable onDone) {
        updateHelperApp(new CompletionUpdateListener() {
            @Override
            public void onComplete() {
                onDone.run();
            }
        });
    }

    /**
     * Looks up packageName in the release channel's modules info and downloads its URL when the
     * installed version code is lower. Example: installed 30 and advertised 31 starts a download;
     * installed 31 or higher reports success.
     */
    public void updateAppByPackage(final String packageName, final UpdateListener listener) {
        String releaseChannel = InstallerHolder.getInstaller().getReleaseChannel();
        if (TextUtils.isEmpty(releaseChannel)) {
            Logger.debug("Updater", "updateInternalApps: updateDpc: aborting, release channel not set");
            listener.onFailure(new Exception("release channel not set"));
            return;
        }
        Logger.debug("Updater", "updateInternalApps: packageName = " + packageName);
        Call<HelperConfig> call = UpdateServiceFactory.getUpdateService().getDpcModulesInfo(releaseChannel);

        listener.notifyStart();

        call.enqueue(new Callback<HelperConfig>() {
            @Override
            public void onFailure(Call<HelperConfig> call, Throwable t) {
                Logger.debugWithThrowable("Updater", "update " + packageName, t);
                listener.notifyError(t);
            }

            @Override
            public void onResponse(Call<HelperConfig> call, Response<HelperConfig> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Logger.debug("Updater", "updateInternalApps: update: packageName = " + packageName + ": aborting, HTTP " + response.code());
                    listener.notifyFailure("bad response");
                    return;
                }
                HelperConfig config = response.body();
                Logger.debug("Updater", "updateInternalApps: packageName = " + packageName + ", version: " + config.getVersionForPackage(packageName));
                long currentAppVersion = AppUtils.getAppVersionCodeAsLong(appContext, packageName);
                // Equal versions count as up to date.
                if (currentAppVersion >= config.getVersionForPackage(packageName)) {
                    Logger.debug("Updater", "updateInternalApps: update: packageName = " + packageName + ": already up to date");
                    listener.notifySuccess();
                } else {
                    listener.notifyUpdateStart();
                    downloadApk(config.getUrlForPackage(packageName), packageName, listener);
                }
            }
        });
    }

    /**
     * Tries the remote-config JSON first and falls back to the release-channel modules info when
     * that JSON is absent or unusable. A release channel is required even though the remote-config
     * path does not use it.
     */
    public void updateRemoteViewer(final UpdateListener listener) {
        String releaseChannel = InstallerHolder.getInstaller().getReleaseChannel();
        if (TextUtils.isEmpty(releaseChannel)) {
            Logger.debug("Updater", "updateRemoteViewer: aborting, release channel not set");
            listener.onFailure(new Exception("release channel not set"));
            return;
        }
        Logger.debug("Updater", "updateRemoteViewer: packageName = " + "io.esper.remoteviewer");

        // A default of null sends a missing key straight to the fallback.
        String updateJSONStringViaRemoteConfig = RemoteManager.getInstance(appContext).getStringWithDefault("esper.dpc.remoteViewer.downloadJSON", null);
        Logger.debug("Updater", "updateRemoteViewer: updateJSONStringViaRemoteConfig = [" + updateJSONStringViaRemoteConfig + "]");

        boolean updatedRemoteViewerViaRemoteConf = false;
        if (isUsableString(updateJSONStringViaRemoteConfig)) {
            updatedRemoteViewerViaRemoteConf = updateFromRemoteViewerJson(updateJSONStringViaRemoteConfig, listener);
        }
        // False covers both an unusable string and JSON rejected by updateFromRemoteViewerJson; in
        // both cases the listener has not yet been touched.
        if (!updatedRemoteViewerViaRemoteConf) {
            updateAppByPackage("io.esper.remoteviewer", listener);
        }
    }
}
