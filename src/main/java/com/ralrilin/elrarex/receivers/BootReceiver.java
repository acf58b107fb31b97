/*
 * When the device finishes booting, this returns a provisioned device to its working state. It
 * records the boot, opens the dashboard when needed, refreshes device details, checks the result
 * of a pending OS update command, resumes pending commands, reloads the device name and time zone,
 * and records apps that came with an OS upgrade. An unprovisioned device only gets the dashboard
 * launched. State carried across the reboot lives in the "OtaCommandPrefs" preferences and the
 * kiosk-update flag. The device name refresh finishes later, in a Retrofit callback.
 */
package com.ralrilin.elrarex.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.command.CommandProcessor;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.packagesync.PackageSyncManager;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.selvarex_monitoring.api.DeviceApi;
import com.ralrilin.selvarex_monitoring.models.DevicePropertiesResponse;
import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.CommandStatusUtils;
import com.ralrilin.elrarex.utils.DeviceLockdownUtils;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.LauncherUtils;
import com.ralrilin.elrarex.utils.LocationTimeZoneUtils;

import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.OsVersionChecker;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BootReceiver extends BaseReceiver {

    /**
     * Launches the Dashboard activity.
     */
    private void launchDashboardActivity(Context context) {
        Intent dashboardIntent = new Intent(context, DashboardActivity.class);
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // from an activity.
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(dashboardIntent);
            Logger.debug("BootReceiver", "launchDashboardActivity: done");
        } catch (NullPointerException e) {
            Logger.errorWithThrowable("BootReceiver", "launchDashboardActivity: error launching Dashboard", e);
            LoggerKt.logFailureThrowable("launchDashboardActivity: " + e.getMessage(), e,
                    FailureEvents.handledRuntimeExceptionFailure("BootReceiver", "Boot", "Dashboard"));
        }
    }

    /**
     * Refreshes the current device name from the cloud.
     */
    private void refreshDeviceName(Context context) {
        String deviceUrl = CommonsUtils.getSavedDeviceUrl(context);
        // Without a saved device URL there is nothing to query, so the missing data is logged and
        // the refresh is skipped.
        if (TextUtils.isEmpty(deviceUrl)) {
            LoggerKt.logFailure("refreshDeviceName: device URL is absent",
                    FailureEvents.necessaryDataMissingFailure("BootReceiver", "Device Properties", "Boot"));
            return;
        }

        // Set up Retrofit
        Retrofit client = HttpClientFactory.getClient(
                CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)));

        // The base URL comes from the stored auth details, and the request carries the saved
        // authorization header. Because enqueue is asynchronous, refreshDeviceName returns before
        // the name is updated.
        client.create(DeviceApi.class).fetchDeviceProperties(
                CommonsUtils.getAuthorizationHeader(context), deviceUrl)
                .enqueue(new Callback<DevicePropertiesResponse>() {
                    @Override
                    public void onResponse(Call<DevicePropertiesResponse> call,
                                           Response<DevicePropertiesResponse> response) {
                        if (response.isSuccessful()) {
                            // A null body or null name is logged as a network failure, while an
                            // empty name, checked next, is logged as missing data.
                            if (response.body() == null || response.body().getDeviceName() == null) {
                                LoggerKt.logFailure("refreshDeviceName: onResponse: received a null body or device name",
                                        FailureEvents.networkCallExecutionFailure("BootReceiver", "Device Properties", "Boot"));
                                return;
                            }

                            if (TextUtils.isEmpty(response.body().getDeviceName())) {
                                LoggerKt.logFailure("refreshDeviceName: device name cannot be empty",
                                        FailureEvents.necessaryDataMissingFailure("BootReceiver", "Device Properties", "Boot"));
                                return;
                            }

                            // The name is stored first, and then the local DEVICE_CONFIG_UPDATED
                            // broadcast lets in-process listeners reload it.
                            DeviceUtils.setDeviceName(context, response.body().getDeviceName());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("DEVICE_CONFIG_UPDATED"));
                        } else {
                            // Responses outside the 2xx range log their HTTP code here; transport
                            // errors reach onFailure instead.
                            LoggerKt.logFailure("refreshDeviceName: failed to get device object, response code: "+response.code(),
                                    FailureEvents.networkCallExecutionFailure("BootReceiver", "Device Properties", "Boot"));
                        }
                    }

                    @Override
                    public void onFailure(Call<DevicePropertiesResponse> call, Throwable t) {
                        LoggerKt.logFailureThrowable("refreshDeviceName: failed to get device object, exception:", t,
                                FailureEvents.networkCallExecutionFailure("BootReceiver", "Device Properties", "Boot"));
                    }
                });
    }

    /**
     * Determines whether launching the DPC is required, or not. This is only needed if
     * the device is locked-down, but DPC is not the Launcher.
     */
    private boolean requiresDpcAutoStart(Context context) {
        // For example, lockdown on with another app as launcher returns true, while lockdown off
        // returns false whatever the launcher is.
        if (!DeviceLockdownUtils.isLockdownEnabled(context) || LauncherUtils.isDpcLauncher(context)) {
            Logger.debug("BootReceiver", "requiresDpcAutoStart: DPC auto-start not required");
            return false;
        }

        Logger.debug("BootReceiver", "requiresDpcAutoStart: device locked down, but dpc is not the launcher ; requires DPC auto-start.");
        return true;
    }

    @Override
    protected void onReceiveInBackground(Context context, Intent intent) {
        // A null context returns before the base class runs, while a null intent or action returns
        // only after it.
        if (context == null) return;
        super.onReceiveInBackground(context, intent);
        if (intent == null || intent.getAction() == null) return;

        // Every action other than boot completion is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // The boot is recorded before the provisioning check, so it happens on unprovisioned
            // devices too.
            ShutdownTracker.onDeviceBooted(context);
            // An unprovisioned device opens the dashboard and skips every later step.
            if (!DpcUtils.isProvisioned(context)) {
                Logger.debug("BootReceiver", "onReceiveIntent: not provisioned by examplecorp, launching Dashboard activity");
                launchDashboardActivity(context);
                return;
            }
            // A provisioned device opens the dashboard only when it is locked down and the DPC is
            // not the launcher.
            if (requiresDpcAutoStart(context)) {
                launchDashboardActivity(context);
            }
            //would update device details only if device is provisioned.
            DpcUtils.updateDeviceDetails(context);
            SharedDataWrapper otaPrefs = PrefsHelper.getPreferences(context, "OtaCommandPrefs", Context.MODE_PRIVATE);
            String currentDeviceDisplayId = Build.DISPLAY;
            // A saved display id marks an OS update command that is waiting for confirmation; a
            // null or empty value means there is nothing to check.
            String usualDeviceDisplayId = otaPrefs.getStringOrDefault("deviceDisplayIdToCheck", null);
            if (!TextUtils.isEmpty(usualDeviceDisplayId)) {
                long commandObjectId = otaPrefs.getLongOrDefault("commandObjectId", -1L);
                // The running build must match the expected one exactly. For example, expected
                // "B2" but running "B1" reports failure with both values in the message.
                if (currentDeviceDisplayId.equals(usualDeviceDisplayId)) {
                    CommandStatusUtils.broadcastCommandStatus(context, commandObjectId, true, null);
                } else {
                    CommandStatusUtils.broadcastCommandStatus(context, commandObjectId, false, "Current build number: " +
                            currentDeviceDisplayId + ", expected: " + usualDeviceDisplayId);
                }
                otaPrefs.edit().putString("deviceDisplayIdToCheck", null);
            }
            // Pending commands resume only after the update result has been broadcast.
            CommandProcessor.getInstance(context).processPending(true);
            refreshDeviceName(context);
            LocationTimeZoneUtils.updateTimeZone(context);

            // clear a kiosk app update flag left over from before the reboot.
            if (CommonsUtils.isKioskAppUpdating(context)) {
                CommonsUtils.setKioskAppUpdating(context, false);
            }
            Logger.debug("BootReceiver", "onReceiveIntent: Checking os update and newly added preloaded apps.");
            // The new version is stored as soon as a change is detected, so this block runs once
            // per upgrade.
            if(OsVersionChecker.isOsVersionChanged(context)) {
                OsVersionChecker.storeOsVersion(context);
                Logger.debug("BootReceiver", "onReceiveIntent: OS upgraded");
                final List<String> installedApps = AppUtils.getInstalledPackageNames(context);
                final ApplicationInfoDaoWrapper applicationDatabase = ApplicationInfoDaoWrapper.getInstance(context);
                // removeAll leaves only packages installed on the device but missing from the
                // local app database; for example, installed {a, b, c} minus stored {a, b} leaves
                // {c}.
                installedApps.removeAll(applicationDatabase.getInstalledPackageNames());
                if(!installedApps.isEmpty()) {
                    Logger.debug("BootReceiver", "onReceiveIntent: New Preloaded apps found : "+installedApps);
                    for(String packageName : installedApps) {
                        // Each new package is marked for package sync and inserted into the
                        // database, so the next upgrade check treats it as already known.
                        ApplicationInfo applicationInfo = AppUtils.buildApplicationInfo(context, packageName, false);
                        PackageSyncManager.getInstance().markPendingSync(applicationInfo.getPackageName());
                        applicationDatabase.insertApp(applicationInfo);
                    }
                }
            }
        }
    }

}
