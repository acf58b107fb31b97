/*
 * Runs a cloud update check for an installed package off the calling thread. It reads the
 * package's installed version code and passes it to Updater's enterprise-API flow, which uses the
 * device's stored auth bundle. A CompletionUpdateListener folds success and failure into one
 * callback.
 */
package com.alviza.installer.updater;

import android.content.Context;

import com.alviza.installer.AppUtils;
import com.alviza.installer.InstallerHolder;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.CommonsUtils;

import app.logging2.Logger;

public class CloudBasedUpdater {

    /**
     * Once the attempt ends, whether it succeeded or failed, the package is marked updated only
     * when it equals CommonsUtils's supervisor package.
     */
    public static void updateCloudBased(Context context, String packageName) {
        updateCloudBasedWithCallback(context, packageName, () -> {
            if (CommonsUtils.getOculusSupervisorPackage().equals(packageName)) {
                InstallerHolder.getInstaller().setPackageUpdated(packageName, true);
            }
        });
    }


    public static void updateCloudBasedWithCallback(Context context, String packageName, Runnable callback) {
        // The callback runs after the update either succeeds or fails.
        ExecutorUtils.runDefault(() -> requestCloudUpdate(context, packageName, new Updater.CompletionUpdateListener() {
            @Override
            public void onComplete() {
                Logger.debug("CloudBasedUpdater","onCompletion");
                callback.run();
            }
        }));
    }

    /*
     * Updates the package if the cloud has a newer version code than the installed one.
     */
    private static void requestCloudUpdate(Context context, String packageName, Updater.UpdateListener listener) {
        long currentBuildVersion = AppUtils.getAppVersionCodeAsLong(context, packageName);
        Updater.getInstance(context).updateInternalAppFromDevice(packageName, currentBuildVersion, listener);
    }
}
