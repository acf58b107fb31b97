/*
 * Wraps Updater for DPC updates after provisioning. updateDpc downloads an APK from a given URL
 * and installs it under this app's own package name, reporting through a ResultCallback that by
 * default only logs. checkDpcUpdate runs Updater's DPC version check and logs when that check
 * ends.
 */
package com.alviza.installer.updater;

import android.content.Context;

import app.logging2.Logger;

public class PostProvisioningUpdater {

    /**
     * Adapts Updater's listener to ResultCallback; start and progress events are only logged by
     * the LoggingUpdateListener base.
     */
    private static void downloadAndInstall(Context context, String downloadUrl, ResultCallback callback) {
        Updater.LoggingUpdateListener listener = new Updater.LoggingUpdateListener() {
            @Override
            public void onFailure(Throwable e) {
                Logger.errorWithThrowable("PostProvisioningUpdater", "downloadAndInstall : onFailure", e);
                callback.onFailure(e);
            }

            @Override
            public void onSuccess() {
                Logger.debug("PostProvisioningUpdater", "downloadAndInstall : onSuccess");
                callback.onSuccess();
            }
        };
        Updater.getInstance(context).downloadApk(downloadUrl, context.getPackageName(), listener);
    }

    public static void updateDpc(Context context, String downloadUrl) {
        downloadAndInstall(context, downloadUrl, defaultCallback);
    }

    private static final ResultCallback defaultCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable e) {
            Logger.errorWithThrowable("PostProvisioningUpdater", "onFailure", e);

        }

        @Override
        public void onSuccess() {
            Logger.debug("PostProvisioningUpdater", "onSuccess");
        }
    };

    /**
     * The log line runs after the check ends, whether it found and installed an update or failed.
     */
    public static void checkDpcUpdate(Context context) {
        Updater.getInstance(context).updateDpcThen(() -> {
            Logger.debug("PostProvisioningUpdater", "updateDpc: Dpc update check completed");
        });
    }

    public interface ResultCallback {

        void onFailure(Throwable error);

        void onSuccess();
    }

    /**
     * Used by Updater.getLatestAppInfo: onUpdateFound receives the download URL, and onFailure
     * receives a reason string.
     */
    public interface UpdateInfoCallback {
        void onUpdateFound(String downloadUrl);

        void onFailure(String error);
    }
}
