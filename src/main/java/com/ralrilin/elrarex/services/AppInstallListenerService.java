/*
 * Keeps a package install and removal receiver registered while the service runs, and forwards
 * each event to ApplicationManager. onCreate builds the receiver around actionListener. Each
 * onStartCommand hands onServiceStop to ExecutorUtils.runDefault, and that method registers the
 * receiver unless it is already registered. releaseResources unregisters it and clears the flag,
 * so a later start registers it again. registerLock guards the flag on both paths.
 */
package com.ralrilin.elrarex.services;

import android.content.Intent;
import android.os.IBinder;

import com.ralrilin.elrarex.manager.ApplicationManager;
import com.ralrilin.elrarex.models.install_models.AppActionData;
import com.ralrilin.elrarex.receivers.AppInstallReceiver;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.BaseService;

import app.logging2.Logger;
import app.function.Consumer;

public class AppInstallListenerService extends BaseService {

    private static final String TAG = "AppInstallListenerService";

    private AppInstallReceiver installReceiver;
    /**
     * True from a registration in onServiceStop until the next releaseResources; it is written
     * under registerLock on both paths.
     */
    private Boolean receiverRegistered =  false;
    private final Object registerLock = new Object();

    @Override
    public void releaseResources() {
        synchronized (registerLock) {
            installReceiver.unregister();
            receiverRegistered = false;
        }
    }

    @Override
    protected void onServiceStop() {
        super.onServiceStop();
        synchronized (registerLock) {
            synchronized (receiverRegistered) {
                // A second start while the receiver is registered only logs, so the receiver is
                // never registered twice in a row.
                if (!receiverRegistered) {
                    Logger.debug(TAG, "onStartCommandInBackground: registering receiver");
                    installReceiver.registerWithHandler();
                    receiverRegistered = true;
                } else {
                    Logger.info(TAG, "onStartCommandInBackground: receiver already registered");
                }
            }
        }
    }


    /**
     * Installs are reported with the version code read when the event arrives, plus the replacing
     * flag. Removals flagged as replacing are dropped, so only a plain removal reaches
     * applicationUninstalled.
     */
    private final Consumer<AppActionData> actionListener = data -> {
        String packageName = data.getPackageName();
        if (data.isInstalled()) {
            long versionCode = AppUtils.getAppVersionCode(this, packageName);
            ApplicationManager.applicationInstalled(this, packageName, versionCode, data.isReplacing());

        } else {
            if (!data.isReplacing()) {
                ApplicationManager.applicationUninstalled(this, packageName);
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        installReceiver = new AppInstallReceiver(this, actionListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        ExecutorUtils.runDefault(this::onServiceStop);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
