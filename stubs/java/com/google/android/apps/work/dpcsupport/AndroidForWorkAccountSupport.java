/*
 * Stand-in for Google's dpcsupport library (not served by any registry): the entry point the app
 * uses to prepare managed Google Play and add the managed Google account. The working-environment
 * check looks for the Play Store and Play services packages on the device; adding the account
 * needs Google's work-account sign-in service, which is not rebuilt, so it always fails.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidForWorkAccountSupport {
    static final String PLAY_STORE = "com.android.vending";
    static final String PLAY_SERVICES = "com.google.android.gms";

    private final Context context;
    private final ComponentName adminComponent;

    public AndroidForWorkAccountSupport(Context context, ComponentName adminComponent) {
        this.context = context.getApplicationContext();
        this.adminComponent = adminComponent;
    }

    /** Reports success when the Play Store and Play services are installed, else which is missing. */
    public void ensureWorkingEnvironment(WorkingEnvironmentCallback callback) {
        if (!isInstalled(context, PLAY_STORE)) {
            callback.onFailure(WorkingEnvironmentCallback.Error.PLAY_STORE_NOT_FOUND);
        } else if (!isInstalled(context, PLAY_SERVICES)) {
            callback.onFailure(WorkingEnvironmentCallback.Error.PLAY_SERVICES_NOT_FOUND);
        } else {
            callback.onProgress(1f);
            callback.onSuccess();
        }
    }

    /** The sign-in service is not available here: the account is never added. */
    public void addAndroidForWorkAccount(String token, WorkAccountAddedCallback callback) {
        callback.onFailure(WorkAccountAddedCallback.Error.AUTHENTICATION_FAILED);
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
