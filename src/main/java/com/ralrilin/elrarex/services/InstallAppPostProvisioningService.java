/*
 * Installs the template's post-provisioning apps whose packages are still listed as pending in
 * postInstallationPref, then stops itself. Each onStartCommand runs onServiceStop on a background
 * executor. That method loads the pending package set, filters the template apps by it, registers
 * reloadReceiver and starts an AppsProcessor whose completion callback calls stopSelf.
 * reloadReceiver shares postInstallPackages and prefs with onServiceStop and drops each newly
 * installed package from the pending set. releaseResources unregisters the receiver.
 */
package com.ralrilin.elrarex.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.elrarex.branding.AppsProcessor;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.TemplateUtils;

import io.selvarex.commons.BaseService;
import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.logging2.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Service responsible for installing the apps
 * given in the device template. It is a part of the provisioning process
 */
public class InstallAppPostProvisioningService extends BaseService {

    private static final String TAG = "InstallAppPostProvision";

    /**
     * Null until onServiceStop loads it, and still null when nothing is stored; in that case
     * reloadReceiver changes nothing.
     */
    private Set<String> postInstallPackages;
    private SharedDataWrapper prefs;

    /**
     * Keeps, in their original order, the applications whose package is in packages, and returns
     * null if either argument is null. For example, packages {a, b} and applications [a, c, b]
     * give [a, b].
     */
    private ArrayList<ApplicationInfo> filterApplicationsByPackage(Set<String> packages, ArrayList<ApplicationInfo> applications) {

        if (packages == null || applications == null) {
            return null;
        }

        ArrayList<ApplicationInfo> filteredApplications = new ArrayList<>();
        for (ApplicationInfo application : applications) {
            if (packages.contains(application.getPackageName())) {
                filteredApplications.add(application);
            }
        }

        return filteredApplications;
    }

    /**
     * Synchronized, so starts queued close together run this setup one at a time and do not
     * interleave their writes to prefs and postInstallPackages.
     */
    @Override
    protected synchronized void onServiceStop() {
        super.onServiceStop();
        Logger.debug(TAG, "onStartCommandInBackground");

        prefs = PrefsHelper.getPreferences(this, "postInstallationPref", Context.MODE_PRIVATE);
        postInstallPackages = prefs.getStringSetOrDefault("postInstallationAppPackages", null);

        TemplateUtils.getCurrentTemplate(this);
        ArrayList<ApplicationInfo> appsToInstallPostProvisioning = TemplateUtils.getAppsToInstallPostProvisioning();
        ArrayList<ApplicationInfo> modifiedAppsList = filterApplicationsByPackage(postInstallPackages, appsToInstallPostProvisioning);

        // Only the unfiltered template list is checked here. When no package set is stored, the
        // filtered list given to the builder below is null.
        if (appsToInstallPostProvisioning.isEmpty()) {
            Logger.debug(TAG, "onStartCommandInBackground: No apps found. Stopping Service");
            stopSelf();
            return;
        }

        //register with the local broadcast manager
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        // The receiver is registered only after the empty check. Because the unregister call comes
        // first, repeated starts keep a single registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter(CommonConstants.DpcEvent.RELOAD_APP_LIST.name()));

        //start the app installation
        AppsProcessor.Builder builder = new AppsProcessor.Builder(getApplicationContext());
        builder.setApps(modifiedAppsList);
        builder.setCallback(new AppsProcessor.Callback() {

            @Override
            public void onProgress(String message) {
                Logger.debug(TAG, "onStartCommandInBackground: onProgress: " + message);
            }

            @Override
            public void onStepStarted() {
            }

            @Override
            public void onComplete(boolean overallSuccess, List<String> failedApps) {
                if (overallSuccess) {
                    Logger.debug(TAG, "onStartCommandInBackground: All apps installed");
                } else {
                    Logger.debug(TAG, "onStartCommandInBackground: " + (null != failedApps ? failedApps.toString() : ""));
                }

                // Runs on success and on failure alike, so the service ends once the processor
                // reports completion.
                stopSelf();
            }
        });


        AppsProcessor provisioningAppsProcessor = builder.build();
        provisioningAppsProcessor.start();
    }


    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package named in the extra is removed from the pending set, and the set is put
            // back under postInstallationAppPackages so a later start skips that package.
            String packageName = intent.getStringExtra("newInstalledAppPackageName");

            if (null != packageName && null != postInstallPackages) {
                postInstallPackages.remove(packageName);
                prefs.edit().putStringSet("postInstallationAppPackages", postInstallPackages);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate: App Install");
    }

    @Override
    protected void releaseResources() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        ExecutorUtils.runDefault(this::onServiceStop);
        // START_STICKY asks the system to restart the service after it is killed, which runs the
        // setup in onServiceStop again.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
