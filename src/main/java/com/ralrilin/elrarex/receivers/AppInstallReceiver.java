/*
 * Turns system package-added and package-removed broadcasts into AppActionData values and hands
 * them to the consumer supplied at construction. A static, lock-guarded list lets callers mute
 * events for chosen packages between startIgnoring and stopIgnoring. onReceiveInBackground takes
 * the package name from the intent data and drops intents for ignored packages or intents aimed at
 * one package. If the consumer throws, the error is logged as a failure event.
 */
package com.ralrilin.elrarex.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ralrilin.elrarex.models.install_models.AppActionData;

import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;
import app.function.Consumer;
import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

import java.util.ArrayList;

/*
 * Used for notifying background threads of install/uninstall events
 */
public class AppInstallReceiver extends BaseReceiver {

    private static final String TAG = "AppInstallReceiver";

    /**
     * Shared by every instance. The package data scheme must be added because these broadcasts
     * carry a package: URI, and the filter would not match them without it.
     */
    private static final IntentFilter packageFilter = new IntentFilter();

    static {
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
    }

    private Consumer<AppActionData> consumer;

    public AppInstallReceiver(Context context, Consumer<AppActionData> consumer) {
        super(context);
        this.consumer = consumer;
    }

    /**
     * Only intents with no explicit target package are handled; an intent aimed at a specific
     * package gives false and is dropped.
     */
    private static boolean isBroadcastToAll(Intent intent) {
        return intent.getPackage() == null;
    }

    /**
     * Guarded by synchronizing on the list itself. startIgnoring skips duplicates, so a single
     * stopIgnoring call removes a package completely.
     */
    private static final ArrayList<String> ignoredPackages = new ArrayList<>();

    public static void startIgnoring(String packageName) {
        synchronized (ignoredPackages) {
            if (ignoredPackages.contains(packageName)) {
                return;
            }
            ignoredPackages.add(packageName);
            Logger.debug(TAG, "startIgnoring: " + packageName);
        }
    }

    public static void stopIgnoring(String packageName) {
        synchronized (ignoredPackages) {
            ignoredPackages.remove(packageName);
            Logger.debug(TAG, "stopIgnoring: " + packageName);
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return packageFilter;
    }

    @Override
    public void onReceiveInBackground(Context context, Intent intent) {
        Uri packageUri = intent.getData();
        if (packageUri == null) {
            Logger.debug(TAG, "onReceiveIntent: no data");
            return;
        }
        String action = intent.getAction();
        // For data such as package:com.example.app, the scheme-specific part is com.example.app.
        String packageName = packageUri.getSchemeSpecificPart();
        synchronized (ignoredPackages) {
            if (ignoredPackages.contains(packageName)) {
                Logger.debug(TAG, "onReceiveIntent: ignoring for package: " + packageName);
                return;
            }
        }
        if (isBroadcastToAll(intent)) {
            // EXTRA_REPLACING defaults to false, so an add or remove without it is treated as a
            // fresh install or a full uninstall.
            boolean replacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING, false);
            Logger.debug(TAG, "onReceiveIntent: packageName: " + packageName + " action: " + action
                    + " isReplacing: " + replacing);
            try {
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    consumer.accept(new AppActionData(packageName, true, replacing));
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    consumer.accept(new AppActionData(packageName, false, replacing));
                }
            } catch (Exception e) {
                // The failure is tagged UNINSTALL only for a removal that is not a replacement;
                // additions and removals during an update are tagged INSTALL.
                LoggerKt.logFailureThrowable("onReceiveIntent: error accepting AppActionData", e,
                        FailureEvents.systemAccessFailure(
                                "AppInstallReceiver",
                                "App Management",
                                Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing ? "UNINSTALL" : "INSTALL"
                        ));
            }
        }
    }

}
