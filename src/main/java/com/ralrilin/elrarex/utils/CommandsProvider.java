/*
 * Implements DpcInterface for the app, so the command layer reaches device policy, settings,
 * Wi-Fi, Ethernet, app install and sync, branding, geofencing and the local command table through
 * it. Most methods hand the request to a helper and return its result. The methods with logic
 * report through an AbstractExecuter.Callback, and several of them post that callback to
 * ExecutorUtils.runDefault first. Command rows are read and written through
 * SelvarexApplication.getDatabase().getCommandDao(). Several methods call the application-wide
 * SelvarexApplication.getContext() instead of the stored appContext, and a few methods are aliases
 * that simply call another method here.
 */
package com.ralrilin.elrarex.utils;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alviza.installer.InstallManager;
import com.alviza.installer.updater.Updater;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.branding.BootAnimationResourceHandler;
import com.ralrilin.branding.BootLogoResourceHandler;
import com.ralrilin.branding.ShutdownAnimationResourceHandler;
import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.control.DpcInterface;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.devicesettings.ApplicationProcessor;
import com.ralrilin.devicesettings.BlueprintManager;
import com.ralrilin.devicesettings.DeviceSettingsUtils;
import com.ralrilin.devicesettings.SecurityProcessor;
import com.ralrilin.dock.DockService;
import com.ralrilin.http_inbox.HttpInbox;
import com.ralrilin.packagesync.PackageSyncManager;
import com.ralrilin.packagesync.SyncCallback;
import com.ralrilin.provisioning.ProvisioningConfigUtils;
import com.ralrilin.security2.SecurityAnalysis;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;
import com.ralrilin.selvarex_monitoring.receivers.ScheduledReportReceiver;
import com.ralrilin.elrarex.activities.ReprovisioningActivity;
import com.ralrilin.elrarex.branding.BrandingProcessor;
import com.ralrilin.elrarex.branding.DevicePolicyProcessor;
import com.ralrilin.elrarex.branding.DeviceSettingProcessor;
import com.ralrilin.elrarex.branding.OemSettingsProcessor;
import com.ralrilin.elrarex.branding.SecurityPolicyProcessor;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.database.ElraRexDatabase;
import com.ralrilin.elrarex.dialogs.BeepDeviceDialogActivity;
import com.ralrilin.elrarex.dialogs.MessageDialogActivity;
import com.ralrilin.elrarex.manager.AdbBridgeManager;
import com.ralrilin.elrarex.manager.BugReportUploader;
import com.ralrilin.elrarex.manager.GeofenceManager;
import com.ralrilin.elrarex.manager.PackageIdentityManager;
import com.ralrilin.elrarex.manager.UserRestrictionChecker;
import com.ralrilin.elrarex.models.ADBInfo;
import com.ralrilin.elrarex.models.MessageDialog;
import com.ralrilin.elrarex.models.OemSettings;
import com.ralrilin.elrarex.models.branding.BrandingInfo;
import com.ralrilin.elrarex.models.device_state.AudioSetting;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint;
import com.ralrilin.elrarex.models.device_template.blueprint.Brand;
import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings;
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.elrarex.models.wifi_models.StaticIpInfo;
import com.ralrilin.elrarex.models.wifi_models.WifiAp;
import com.ralrilin.elrarex.receivers.AppInstallReceiver;
import com.ralrilin.elrarex.services.DeploySystemOtaService;
import com.ralrilin.elrarex.utils.apn.ApnUtil;
import com.ralrilin.elrarex.utils.disabledapps.DisabledApps;
import com.ralrilin.wifi.DeviceWiFiApi;
import com.ralrilin.wifi.WifiController;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.provisioning.ProvisioningState;
import io.selvarex.commons.wifi.WifiNetwork2;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no state besides appContext. Each call builds any processors or managers it needs, so
 * calls do not depend on one another's order. The exceptions are the preference keys and database
 * rows that some methods write and other components read later.
 */
public class CommandsProvider implements DpcInterface {

    /**
     * Set once by the constructor. Used where no Context argument is passed in: refreshAppList,
     * setWallpaper, showMessageDialog and beep.
     */
    Context appContext;

    /**
     * Takes the application object itself, so appContext lives as long as the process and is never
     * an activity.
     */
    public CommandsProvider(SelvarexApplication appContext) {
        this.appContext = appContext;
    }

    /**
     * The base URL is derived from the auth details bundle, not from a stored string. It changes
     * whenever the bundle held by DpcBaseUtils changes.
     */
    @Override
    public String getBaseUrl() {
        // The application context from SelvarexApplication is used here, not appContext; both are
        // expected to come from the same application.
        return CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(SelvarexApplication.getContext()));
    }

    @Override
    public String getAuthHeader() {
        // This header comes from CommonsUtils directly. getAuthorizationHeader(Context) further
        // down builds one from the "authPrefs" preferences instead, so the two paths can differ if
        // those sources disagree.
        return CommonsUtils.getAuthorizationHeader(SelvarexApplication.getContext());
    }

    @Override
    public String getDeviceId() {
        return CommonsUtils.getDeviceId(SelvarexApplication.getContext());
    }

    @Override
    public String getDeviceName() {
        return CommonsUtils.getDeviceName(SelvarexApplication.getContext());
    }

    @Override
    public String getEndpoint() {
        return DeviceUtils.getEnvironmentUrlFromContext(SelvarexApplication.getContext());
    }

    @Override
    public void setAdbTimeout(Context context, long timeoutMillis) {
        // The timeout is in milliseconds. Storing and enforcing the window is left entirely to
        // AdbUtils.
        AdbUtils.setAdbTimeoutWindow(context, timeoutMillis);
    }

    @Override
    public CommonsUtils.ResultCode setDeviceLockdown(Context context, String message) {
        // An empty or null message is the signal to unlock, and any other text locks the device
        // with that text. For example, "" calls unlock, while "Contact IT" calls lockDown with
        // "Contact IT". Either branch returns the helper's ResultCode unchanged.
        if(TextUtils.isEmpty(message)){
            return DeviceLockdownUtils.unlock(context);
        }else {
            return DeviceLockdownUtils.lockDown(context, message);
        }
    }

    @Override
    public List<AudioSetting> getAudioSettings(Context context) {
        // The result has one entry per AudioStreamType constant, in enum declaration order. Each
        // entry pairs the constant's name() with the volume AudioUtils reads for that stream.
        // Adding a constant to the enum adds an entry here with no change to this method.
        List<AudioSetting> audioSettings = new ArrayList<>();

        CommonConstants.AudioStreamType[] types = CommonConstants.AudioStreamType.values();
        for (CommonConstants.AudioStreamType type : types) {
            audioSettings.add(new AudioSetting(type.name(), AudioUtils.INSTANCE.getVolume(context, type)));
        }
        return audioSettings;
    }

    @Override
    public ProvisioningConfig prepareConfig(Context context, ProvisioningConfig info) {
        // Returns the helper's result as is. Whether it is a new object or the passed-in info is
        // decided by ProvisioningConfigUtils.
        return ProvisioningConfigUtils.fetchConfig(context, info);
    }

    @Override
    public void refreshAppList(boolean isHideCmd, SyncCallback syncCallback) {
        // These steps run in order on the calling thread. Install status is first reconciled with
        // the ApplicationInfo table, then package versions are checked. Only after both does the
        // asynchronous package sync start.
        AppInstallStatusSync installStatusSync = new AppInstallStatusSync(
                ApplicationInfoDaoWrapper.getInstance(appContext),
                appContext);
        installStatusSync.syncInstallStatus();
        AppUtils.checkPackageVersionsForSync(appContext);

        // A hide command resyncs every package through syncAllAsync. Any other caller only syncs
        // packages that are already pending. syncCallback is handed straight to PackageSyncManager
        // and reports when that async work ends.
        if (isHideCmd) {
            PackageSyncManager.getInstance().syncAllAsync(syncCallback);
        } else {
            PackageSyncManager.getInstance().syncPendingAsync(syncCallback);
        }
    }

    @Override
    public void addAfwAccount(Context context) {
        Logger.debug("CommandsProvider","addAFWAccount: Initiating AFW account addition...");
        // Reuses the provisioning state machine instead of a dedicated call. It runs the
        // AFW_ACCOUNT_ADDED state with both flags false and no extra data or params.
        ApplicationProcessor.Companion
                .getInstance(context)
                .executeState(ProvisioningState.AFW_ACCOUNT_ADDED.name(), false, false, null, null);
    }

    @Override
    public void resetLockscreenPassword(Context context, String password, AbstractExecuter.Callback callback) {
        // Looks up a reset token saved under "RESET_PASSWORD_TOKEN" in the settings preferences
        // file. A missing key yields null, which selects the plain resetPassword branch below.
        String resetToken = PrefsHelper.getPreferences(context, "esperSettingsAppPrefs",
                Context.MODE_PRIVATE).getStringOrDefault("RESET_PASSWORD_TOKEN", null);

        // The token-based reset is used only with a stored token on API 26 (O) or later. Every
        // other case falls back to resetPassword.
        if (resetToken != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SecurityPolicyProcessor.resetPasswordWithToken(context, resetToken, password, callback);
        } else {
            SecurityPolicyProcessor.resetPassword(context, password, callback);
        }
    }

    @Override
    public void startSystemOta(Context context, boolean isAfterReboot, Bundle extras) {
        Logger.debug("CommandsProvider", "deploySystemOta: rebooted: " + isAfterReboot);
        // An explicit intent aimed at DeploySystemOtaService. The action string chooses what the
        // service does, and the caller's extras travel with it.
        Intent otaIntent = new Intent(context, DeploySystemOtaService.class);
        // The action is the service class name plus a suffix, for example
        // "com.ralrilin.elrarex.services.DeploySystemOtaService.ACTION_CHECK_STATUS_AFTER_REBOOT".
        // The service must handle these exact strings.
        String ACTION_PREFIX = "com.ralrilin.elrarex.services.DeploySystemOtaService";
        // With isAfterReboot false the action is
        // "com.ralrilin.elrarex.services.DeploySystemOtaService.ACTION_TRIGGER_OTA_UPDATE", which
        // starts an update instead of checking status after a reboot.
        String action = ACTION_PREFIX + (isAfterReboot ? ".ACTION_CHECK_STATUS_AFTER_REBOOT" : ".ACTION_TRIGGER_OTA_UPDATE");
        otaIntent.setAction(action);
        otaIntent.putExtras(extras);
        context.startService(otaIntent);
    }

    /**
     * The InstallManager runs on the calling thread through run(). managedAppConfig only reaches
     * the install branch, because the uninstall constructor has no parameter for it.
     */
    @Override
    public void installApp(Context context, ApplicationInfo applicationInfo, long commandObjectId, boolean isInstall, String managedAppConfig) {
        // 0 installs the app, 1 uninstalls it
        if(isInstall)
            new InstallManager(context, 0, applicationInfo, null, commandObjectId, managedAppConfig).run();
        else
            new InstallManager(context, 1, applicationInfo, null, commandObjectId).run();
    }

    @Override
    public boolean isRestricted(Context context, String packageName) {
        // The false third argument is passed unchanged to UserRestrictionChecker. Its meaning is
        // defined by that class.
        return UserRestrictionChecker.isUserRestricted(context, packageName, false);
    }

    @Override
    public int requestBugreport(Context context, String bugReportUrl, String commandId, long commandObjectId, AbstractExecuter.Callback callback) {
        // Records the upload URL, server command id and local command object id under
        // "bugreportPrefs" before the report is requested. The code that later handles the
        // finished report can then find which command it belongs to.
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(
                context,
                "bugreportPrefs",
                Context.MODE_PRIVATE
        ).edit();
        editor.putString("bugreportUrl",bugReportUrl);
        editor.putString("commandId",commandId);
        editor.putLong("commandObjectId",commandObjectId);

        // Return codes: 1 when PolicyChecks.isDeviceFeatureEnabled is true, 2 when
        // DevicePolicyManager accepted the request on Nougat or later, and 0 on failure. Only the
        // 0 paths call the callback here. For 1 and 2 the caller must wait for the result to
        // arrive later.
        if(PolicyChecks.isDeviceFeatureEnabled(context)){
            return 1;
        }else if(PolicyChecks.isNougatOrLater()) {
            // requestBugreport returns false when the system refuses. It refuses for example when
            // a report is already being collected, and the callback's failure message names both
            // of these causes.
            boolean isPermissionGranted = DpcUtils.getDevicePolicyManager(context)
                    .requestBugreport(DpcUtils.getAdminComponent(context));
            if (!isPermissionGranted) {
                callback.onFailure("Bug report permission denied or another bug report collection already in progress");
                return 0;
            }
            Logger.debug("CommandsProvider", "executeImpl: Bug report started");
            return 2;
        }else {
            callback.onFailure("Bug report capability not supported on this device");
            return 0;
        }

    }

    @Override
    public void applyAdbInfo(Context context, ADBInfo adbInfo,AbstractExecuter.Callback callback) {
        // Turns AdbBridgeManager's (success, message) pair into the callback. The message is only
        // forwarded on failure, and onSuccess is called with no text.
        AdbBridgeManager.enableAdb(context,adbInfo, (success, message) -> {
            if(success){
                callback.onSuccess();
            }else{
                callback.onFailure(message);
            }
        });
    }

    @Override
    public int getScreenOffTimeout(Context context) {
        // A missing setting is logged and reported as 0, so callers cannot tell a real 0 ms
        // timeout apart from a lookup failure.
        int screenTimeout = 0;
        try {
            screenTimeout = DisplayUtils.getScreenTimeout(context);
        } catch (Settings.SettingNotFoundException e) {
            Logger.errorWithThrowable("CommandsProvider","getScreenOffTimeout: ",e);
        }
        return screenTimeout;
    }

    @Override
    public String getRotationState(Context context) {
        // A missing setting is logged and reported as an empty string instead of null.
        String screenRotationState = "";
        try {
            screenRotationState = DisplayUtils.getRotationState(context);
        } catch (Settings.SettingNotFoundException e) {
            Logger.errorWithThrowable("CommandsProvider","getScreenRotationState: ",e);
        }
        return screenRotationState;
    }

    @Override
    public int getBrightnessScale(Context context) {
        return DisplayUtils.getBrightnessPercent(context);
    }

    @Override
    public void updateCommand(Command command) {
        // update changes an existing row. saveCommand and insertCommand below are the paths for
        // rows that may not exist yet.
        SelvarexApplication.getDatabase().getCommandDao().update(command);
    }

    @Override
    public void setWallpaper(Brand brandSettings, AbstractExecuter.Callback callback) {
        // A null brand fails at once with a generic message, and no BrandingProcessor is built.
        if (brandSettings == null) {
            Logger.debug("CommandsProvider", "setWallpaper: Brand is null");
            callback.onFailure("Unable to set Wallpaper");
            return;
        }
        // The builder keeps the lock screen out of this pass and asks the processor to preserve
        // defaults, so only the brand's wallpaper settings are applied. The builder is bound to
        // appContext, not to a caller context.
        BrandingProcessor.Builder brandProcessorBuilder = new BrandingProcessor.Builder(appContext);
        brandProcessorBuilder.setBrand(brandSettings);
        brandProcessorBuilder.setLockScreenAllowed(Boolean.FALSE);
        brandProcessorBuilder.setPreserveDefaults(Boolean.TRUE);
        brandProcessorBuilder.setCallback((isSuccess, message) -> {
            if (isSuccess) {
                // Success is reported on the default executor, while the REFRESH_WALLPAPER
                // broadcast goes out right away on the processor's callback thread. The broadcast
                // can therefore arrive before callback.onSuccess runs. LocalBroadcastManager only
                // reaches receivers inside this process.
                ExecutorUtils.runDefault(() -> {
                    Logger.debug("CommandsProvider", "setWallpaper: Success: " + message);
                    callback.onSuccess();
                });
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                        new Intent(CommonConstants.DpcEvent.REFRESH_WALLPAPER.name()));
            } else {
                Logger.debug("CommandsProvider", "setWallpaper: Failure: " + message);
                ExecutorUtils.runDefault(() -> {
                    Logger.debug("CommandsProvider", "setWallpaper: Failure: " + message);
                    callback.onFailure(message);
                });
            }
        });

        // processBranding starts the work. The outcome arrives only through the callback set
        // above, so this method returns before the wallpaper is known to be applied.
        brandProcessorBuilder.build().processBranding();
    }

    @Override
    public boolean setLocationMode(Context context, CommonConstants.LocationMode locationMode) {
        // A new DeviceSettingProcessor is created for each call, and its boolean result is
        // returned unchanged.
        return new DeviceSettingProcessor(context).setLocationMode(locationMode);
    }

    @Override
    public String getExternalConfigFile(Context context) {
        return DpcUtils.getConfigFilePath(context);
    }

    @Override
    public void setUpdateState(Context context, CommonConstants.UpdateTrigger updateTrigger, CommonConstants.UpdateMode updateMode, boolean isInitialHbt) {
        // Starts a new DeviceStatusUpdateTask job for the given trigger and mode. isInitialHbt is
        // not passed on to the task.
        new DeviceStatusUpdateTask(context, updateTrigger, updateMode).startJob();
    }

    @Override
    public void forgetPackage(String packageName) {
        // Marks the package as pending for sync. In this class the pending set is synced by
        // refreshAppList when isHideCmd is false.
        PackageSyncManager.getInstance().markPendingSync(packageName);
    }

    @Override
    public void sendDeviceUpdate(Context context, CommonConstants.UpdateTrigger updateTrigger, CommonConstants.UpdateMode updateMode) {
        // Same as setUpdateState with isInitialHbt false.
        setUpdateState(context, updateTrigger, updateMode, false);
    }

    @Override
    public void removeGeoFence(AbstractExecuter.Callback callback,Context context) {
        // The manager is given the application context, so it never keeps the caller's context
        // alive. Both outcomes are posted to ExecutorUtils.runDefault, and the caller's callback
        // does not run on the geofencing client's thread.
        new GeofenceManager(context.getApplicationContext()).removeGeofence(new GeofenceManager.GeofenceCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("CommandsProvider","deleteGeofence: Removed geofence");
                ExecutorUtils.runDefault(() -> callback.onSuccess());
            }

            @Override
            public void onFailure(Throwable error) {
                // The Throwable is only logged, together with a system-access failure event. The
                // command callback gets a fixed message without the error details.
                LoggerKt.logFailureThrowable("deleteGeofence: Error removing geofence", error, FailureEvents.systemAccessFailure("CommandsProvider", "COMMAND", "Geofence"));
                ExecutorUtils.runDefault(() -> callback.onFailure("Unable to delete geofence"));
            }
        });
    }

    @Override
    public void addGeoFence(Context context, String geofenceName, double latitude, double longitude, float radius, int deviceActions, AbstractExecuter.Callback callback) {
        // Latitude and longitude are in degrees and the radius is a float, all passed straight
        // through. deviceActions is an int whose meaning is decided by GeofenceManager. Unlike
        // removeGeoFence, logging here happens inside the posted task, on the executor thread.
        new GeofenceManager(context.getApplicationContext()).addGeofence(geofenceName, latitude, longitude, radius, deviceActions, new GeofenceManager.GeofenceCallback() {
            @Override
            public void onFailure(Throwable error) {
                ExecutorUtils.runDefault(() -> {
                    LoggerKt.logFailureThrowable("createGeofence: Error creating geofence", error, FailureEvents.systemAccessFailure("CommandsProvider", "COMMAND", "Geofence"));
                    callback.onFailure("Unable to create Geofence");
                });
            }

            @Override
            public void onSuccess() {
                ExecutorUtils.runDefault(() -> {
                    Logger.debug("CommandsProvider", "createGeofence: Created geofence");
                    callback.onSuccess();
                });
            }
        });
    }

    @Override
    public long insertCommand(Command command) {
        // Returns the DAO's insert result, the long id of the new local row. That is the id
        // getCommandById and deleteCommand work with.
        return SelvarexApplication.getDatabase().getCommandDao().insert(command);
    }

    @Override
    public void saveCommand(Command command) {
        // save is a separate DAO path from insert and update. It is used when the caller has no
        // need for the new row id.
        SelvarexApplication.getDatabase().getCommandDao().save(command);
    }

    @Override
    public List<Command> getAllCommands() {
        return SelvarexApplication.getDatabase().getCommandDao().getAll();
    }

    @Override
    public void deleteCommand(Command command) {
        // Deletes by the local numeric id from command.getId(). deleteCommandById and
        // deleteCommandsByIds below match on the string command id instead.
        SelvarexApplication.getDatabase().getCommandDao().deleteRow(command.getId());
    }

    @Override
    public Bundle getProvisioningBundle(Context context) {
        // Returns the same auth details bundle that getBaseUrl and getAuthToken read, but looked
        // up through the context passed in.
        return DpcBaseUtils.getAuthDetailsBundle(context);
    }

    @Override
    public void setTimezone(Context context, String timeZone, AbstractExecuter.Callback callback) {
        // The callback is given to DeviceSettingProcessor, which reports the result of applying
        // the time zone.
        new DeviceSettingProcessor(context).setTimeZone(timeZone, callback);
    }

    @Override
    public boolean isCSDKUnsupported(Context context) {
        // CSDKUtils.isCSDKSupported is true when the CSDK probe throws, i.e. when it cannot be used.
        return CSDKUtils.isCSDKSupported(context);
    }

    @Override
    public Command getCommandById(long id) {
        return SelvarexApplication.getDatabase().getCommandDao().getById(id);
    }

    @Override
    public void setBootAnimation(Context context,BrandingInfo brandingInfo, AbstractExecuter.Callback callback) {
        // If the CSDK licence is already active, the boot animation is downloaded and applied at
        // once. Otherwise a licence status receiver is registered and the work runs only after
        // activation succeeds. An activation error is passed to the callback as is. brandingInfo
        // is read on both paths and must not be null.
        if(CSDKUtils.isCSDKActivated(context)) {
            BootAnimationResourceHandler bootAnimation = new BootAnimationResourceHandler();
            bootAnimation.downloadAndApplyResource(context, brandingInfo, callback, brandingInfo.getBootAnimationUrl());
        } else {
            CSDKUtils.registerLicenseStatusReceiver(context, new CSDKUtils.ActivationCallback() {
                @Override
                public void onSuccess() {
                    BootAnimationResourceHandler bootAnimation = new BootAnimationResourceHandler();
                    bootAnimation.downloadAndApplyResource(context, brandingInfo, callback, brandingInfo.getBootAnimationUrl());
                }

                @Override
                public void onFailure(String error) {
                    callback.onFailure(error);
                }
            });
        }
    }

    @Override
    public void pollHttpInbox() {
        // Static call with no context or arguments, so polling is driven entirely by HttpInbox's
        // own state.
        HttpInbox.pollHttpInbox();
    }

    @Override
    public void setBootLogo(Context context, BrandingInfo brandingInfo, AbstractExecuter.Callback callback) {
        // Same activation gate as setBootAnimation. It uses BootLogoResourceHandler and the logo
        // URL from brandingInfo.
        if(CSDKUtils.isCSDKActivated(context)) {
            BootLogoResourceHandler bootLogo = new BootLogoResourceHandler();
            bootLogo.downloadAndApplyResource(context, brandingInfo, callback, brandingInfo.getBootLogoUrl());
        } else {
            CSDKUtils.registerLicenseStatusReceiver(context, new CSDKUtils.ActivationCallback() {
                @Override
                public void onSuccess() {
                    BootLogoResourceHandler bootLogo = new BootLogoResourceHandler();
                    bootLogo.downloadAndApplyResource(context, brandingInfo, callback, brandingInfo.getBootLogoUrl());
                }

                @Override
                public void onFailure(String error) {
                    callback.onFailure(error);
                }
            });
        }
    }

    @Override
    public void setShutdownAnimation(Context context,BrandingInfo brandingInfo, AbstractExecuter.Callback callback) {
        // Same activation gate as setBootAnimation. It uses ShutdownAnimationResourceHandler and
        // the shutdown animation URL.
        if(CSDKUtils.isCSDKActivated(context)) {
            ShutdownAnimationResourceHandler shutdownAnimation = new ShutdownAnimationResourceHandler();
            shutdownAnimation.downloadAndApplyResource(context, brandingInfo, callback, brandingInfo.getShutdownAnimationUrl());
        } else {
            CSDKUtils.registerLicenseStatusReceiver(context, new CSDKUtils.ActivationCallback() {
                @Override
                public void onSuccess() {
                    ShutdownAnimationResourceHandler shutdownAnimation = new ShutdownAnimationResourceHandler();
                    shutdownAnimation.downloadAndApplyResource(context, brandingInfo, callback, brandingInfo.getShutdownAnimationUrl());
                }

                @Override
                public void onFailure(String error) {
                    callback.onFailure(error);
                }
            });
        }
    }

    @Override
    public void processInternalCommand(Context context, String taskName, String taskValue, AbstractExecuter.Callback callback) {
        // taskName chooses the operation and taskValue is its argument, both read by
        // InternalCommandProcessor. The callback is passed through.
        InternalCommandProcessor.INSTANCE.processInternalCommand(context, taskName, taskValue, callback);
    }

    @Override
    public void setBrightnessScale(Context context, int brightness, AbstractExecuter.Callback callback) {
        // If bindSupervisor returns true, the task waits for the supervisor connection and then
        // runs on the default executor. If it returns false, the task runs here on the calling
        // thread without the supervisor. Either way the task unbinds after setting the value and
        // then reports through the callback.
        DeviceSettingProcessor processor = new DeviceSettingProcessor(context);
        Runnable changeBrightnessTask = () -> {
            boolean success = processor.setBrightness(brightness);
            processor.unbindSupervisor();
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure("Permission denied to change system brightness");
            }
        };
        if (!processor.bindSupervisor(() -> {
            Logger.debug("CommandsProvider","executeImpl: executing using supervisor plugin");
            ExecutorUtils.runDefault(changeBrightnessTask);
        })) {
            changeBrightnessTask.run();
        }
    }

    @Override
    public boolean setPackageEnabled(Context context, String pkgName, boolean doCompDisable) {
        return AppUtils.setAppDisabled(context,pkgName,doCompDisable);
    }

    @Override
    public void clearKioskApp(Context context) {
        PolicyUtils.clearKioskApp(context, true);
    }

    @Override
    public boolean isAppDisabled(Context context, String pkg) {
        return DisabledApps.INSTANCE.isAppDisabled(context, pkg);
    }

    @Override
    public void setRotationState(Context context, String screenOrientation, AbstractExecuter.Callback callback) {
        // Same supervisor pattern as setBrightnessScale. It applies the screenOrientation string
        // through setRotation and fails with a permission message when that returns false.
        DeviceSettingProcessor processor = new DeviceSettingProcessor(context);
        Runnable changeScreenOrientationTask = () -> {
            boolean success = processor.setRotation(screenOrientation);
            processor.unbindSupervisor();
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure("Permission denied to change rotation settings");
            }
        };
        if (!processor.bindSupervisor(() -> {
            Logger.debug("CommandsProvider","executeImpl: executing using supervisor plugin");
            ExecutorUtils.runDefault(changeScreenOrientationTask);
        })) {
            changeScreenOrientationTask.run();
        }
    }

    @Override
    public void setScreenOffTimeout(Context context, String screenTimeout, AbstractExecuter.Callback callback) {
        // Same supervisor pattern as setBrightnessScale. screenTimeout must be a decimal integer
        // string such as "30000". It is parsed inside the task, so a non-numeric value throws on
        // whichever thread runs the task.
        DeviceSettingProcessor processor = new DeviceSettingProcessor(context);
        Runnable changeScreenTimeoutTask = () -> {
            boolean success = processor.setScreenTimeout(Integer.parseInt(screenTimeout));
            processor.unbindSupervisor();
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure("Invalid screen timeout provided");
            }
        };
        if (!processor.bindSupervisor(() -> {
            Logger.debug("CommandsProvider","executeImpl: executing using supervisor plugin");
            ExecutorUtils.runDefault(changeScreenTimeoutTask);
        })) {
            changeScreenTimeoutTask.run();
        }
    }

    @Override
    public boolean isDeviceProvisioned(Context context) {
        // Answers from DpcUtils' provisioning state. canApplyBlueprint below uses the same answer.
        return DpcUtils.isProvisioned(context);
    }

    @Override
    public boolean showMessageDialog(MessageDialog dialogItem) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-activity
        // context. The method returns true once the intent is sent and does not wait for the
        // dialog to appear.
        Intent msgIntent = new Intent(appContext.getApplicationContext(), MessageDialogActivity.class);
        msgIntent.putExtra("MessageDialog", dialogItem);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(msgIntent);
        return true;
    }

    @Override
    public boolean beep(int beepDurationInSecs) {
        // The duration goes to the dialog activity as an int extra in seconds. The return value
        // only confirms that the intent was sent.
        Intent beepIntent = new Intent(appContext.getApplicationContext(), BeepDeviceDialogActivity.class);
        beepIntent.putExtra("BeepDurationInSeconds",beepDurationInSecs);
        beepIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(beepIntent);
        return true;
    }

    @Override
    public void applyBlueprint(Context context, String commandId, String blueprintName, Blueprint blueprint, AbstractExecuter.Callback callback) {
        // Blueprint application is left to the BlueprintManager singleton, which calls the
        // callback itself.
        BlueprintManager.Companion.getInstance(context).applyBlueprintFromCommand(context, commandId, blueprintName, blueprint, callback);
    }

    @Override
    public void setDebuggingFeatures(Context context, boolean disabled) {
        AdbUtils.setDebuggingFeaturesDisabled(context, disabled);
    }

    @Override
    public boolean isDebuggingFeaturesDisabled(Context context) {
        return AdbUtils.areDebuggingFeaturesDisabled(context);
    }

    @Override
    public void wipeDevice(Context context, boolean eraseExtStorage, boolean wipeFrp, Command command, AbstractExecuter.Callback callback) {
        // Refreshes provisioning state before wiping. Only a failed wipe is reported through the
        // callback. When the wipe succeeds this method makes no callback.
        DpcUtils.refreshAfterProvisioning(context);
        boolean wipeResult = DpcUtils.wipeDevice(context, eraseExtStorage, wipeFrp);
        if (!wipeResult) {
            Logger.debug("CommandsProvider", "executeWipe: Device wipe failed");
            callback.onFailure("Failed to wipe the device");
        }
    }

    @Override
    public void setDebugMode(Context context, boolean lock) {
        // The lock flag is passed to DpcUtils.setLockTaskFeatures, which adjusts the features
        // allowed in lock task mode.
        DpcUtils.setLockTaskFeatures(context, lock);
    }

    @Override
    public void setDockServiceEnabled(Context context, boolean enableDock) {
        // true starts DockService and false stops it. Both use an explicit intent for the same
        // service class.
        if (enableDock) {
            context.startService(new Intent(context, DockService.class));
        } else {
            context.stopService(new Intent(context, DockService.class));
        }
    }

    @Override
    public void lockDevice(Context context) {
        // Locks the screen at once through the device policy manager, using this app's admin
        // rights.
        DpcUtils.getDevicePolicyManager(context).lockNow();
    }

    @Override
    public void relaunchDashboard(Context context) {
        DpcUtils.reLaunchDashboard(context);
    }

    @Override
    public void applyPolicy(Context context, String policyUrl, long commandObjectId) {
        PolicyUtils.applyPolicy(context, policyUrl, commandObjectId);
    }

    @Override
    public void setScreenCaptureDisabled(Context context, boolean disableSettings) {
        PolicyUtils.setScreenCaptureDisabled(context, disableSettings);
    }

    @Override
    public void updateDpc(Context context, AbstractExecuter.Callback callback) {
        // Only onSuccess and onFailure are forwarded. Check, start and progress events are
        // ignored. The Throwable goes to the callback whole, not as a string.
        Logger.debug("CommandsProvider", "updateApps: updating apps");

        Updater updater = Updater.getInstance(context);
        updater.updateDpc(new Updater.UpdateListener() {
            @Override
            public void onStartCheck() {

            }

            @Override
            public void onStartUpdate() {

            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });

        // Runs right after updateDpc is started and does not wait for it, so the remote viewer
        // check on API 21 and later overlaps the DPC update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.checkRemoteViewerUpdates(context, null);
        }
    }

    @Override
    public boolean setStreamVolume(Context context, int volume, String streamName) {
        return new DeviceSettingProcessor(context).setVolume(volume, streamName);
    }

    @Override
    public void generateAuthToken(Context context) {
        Logger.debug("CommandsProvider", "generateAuthToken: Initiating generation of Auth token...");

        // A raw Map carries the auth bundle under "AUTH_BUNDLE" into the TOKEN_GENERATED
        // provisioning state, run here through SecurityProcessor.
        Map params = new HashMap<>();
        Bundle authDetailsBundle = DpcBaseUtils.getAuthDetailsBundle(context);
        params.put("AUTH_BUNDLE", authDetailsBundle);

        SecurityProcessor securityProcessor = new SecurityProcessor(context);
        securityProcessor.executeState(
                ProvisioningState.TOKEN_GENERATED.name(),
                false,
                false,
                null,
                params
        );
    }

    @Override
    public boolean isAdbPolicyViolated(Context context) {
        // Gives the same answer as isDebuggingFeaturesDisabled, since both call
        // AdbUtils.areDebuggingFeaturesDisabled.
        return AdbUtils.areDebuggingFeaturesDisabled(context);
    }

    @Override
    public void setOtaCommand(Context context, String displayId, long commandObjectId) {
        // Stores the display id the OTA result should be checked against, with the local command
        // object id, under "OtaCommandPrefs". The application context is used to open the
        // preferences.
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(context.getApplicationContext(), "OtaCommandPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("deviceDisplayIdToCheck", displayId);
        editor.putLong("commandObjectId", commandObjectId);
    }

    @Override
    public ADBInfo getAdbInfo(Context context) {
        // Builds a new snapshot on each call. Local ADB state and timeout come from CommonsUtils,
        // and the remote bridge state, IP and port come from AdbBridgeManager's static state.
        ADBInfo adbInfo = new ADBInfo();
        adbInfo.setAdbEnabled(CommonsUtils.isAdbEnabled(context));
        adbInfo.setAdbTimeout(CommonsUtils.getAdbTimeout(context));
        adbInfo.setRemoteAdbEnabled(AdbBridgeManager.isConnected());
        adbInfo.setRemoteAdbIp(AdbBridgeManager.getRemoteAdbIp());
        adbInfo.setRemoteAdbPort(AdbBridgeManager.getRemoteAdbPort());
        return adbInfo;
    }

    @Override
    public void applyBlueprintSetting(Context context, String settingName, Boolean isNonRuntimePermission, String permission, Boolean permValue, AbstractExecuter.Callback callback) {
        // A single blueprint setting or permission change is applied through BlueprintManager.
        // isNonRuntimePermission and permValue are boxed Booleans and are passed as given.
        BlueprintManager.Companion.getInstance(context).applyCommand(context, settingName, isNonRuntimePermission, permission, permValue, callback);
    }

    @Override
    public void wipeAppData(Context context, String pkgName, CommandUtils.ResultCallback resultCallback) {
        // Clearing is asynchronous. The outcome arrives through resultCallback, not through a
        // return value.
        AppUtils.clearAppData(context, pkgName, resultCallback);
    }

    @Override
    public String getAppState(Context context, String packageName) {
        return AppUtils.getAppState(context, packageName);
    }

    @Override
    public void setOverrideApn(Context context, String apnJson) {
        // apnJson is given to ApnUtil unparsed, and ApnUtil decides how it is read.
        ApnUtil.Companion.addOverrideApn(context, apnJson);
    }

    @Override
    public void rebootDevice(Context context, Consumer<Boolean> callback) {
        // The Consumer is called with DpcUtils' boolean result for the reboot request.
        DpcUtils.rebootDevice(context, callback);
    }

    @Override
    public void storeUpdateUrl(Context context, String responseUrl, long commandObjectId) {
        // Stores the acknowledgement URL and the local command object id under "deviceDPCPrefs" so
        // they can be read back later.
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(context, "deviceDPCPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("commandAckURL", responseUrl);
        editor.putLong("commandObjectId", commandObjectId);
    }

    @Override
    public void deleteCommandsByIds(String[] ids) {
        // Deletes every row whose string command id is in the array. That is the server-side id,
        // not the local row id.
        SelvarexApplication.getDatabase().getCommandDao().deleteByCommandIds(ids);
    }

    @Override
    public boolean deleteCommandById(String commandId) {
        // Returns the DAO's boolean, which reports whether a row with that command id was deleted.
        return SelvarexApplication.getDatabase().getCommandDao().deleteByCommandId(commandId);
    }

    @Override
    public boolean isAppUpdateAllowed(Context context, String packageName) {
        return AppUtils.isInAllowedList(context, packageName);
    }

    @Override
    public boolean isWhitelisted(Context context, String packageName) {
        // The argument order here is (packageName, context), the reverse of the other DpcUtils
        // calls in this class.
        return DpcUtils.isPackageWhitelisted(packageName, context);
    }

    @Override
    public boolean addToWhitelist(Context context, String packageName) {
        // The trailing true is passed to both whitelist helpers; the names suggest it turns on
        // notification after the change.
        return DpcUtils.whitelistPackageAndNotify(context, packageName, true);
    }

    @Override
    public void removeFromWhitelist(Context context, String packageName) {
        DpcUtils.removeFromWhitelistAndNotify(context, packageName, true);
    }

    @Override
    public boolean getAppNotifications(Context context, String packageName) {
        // When secure settings cannot be written, the answer is true, meaning notifications are
        // treated as enabled. setAppNotifications returns false in the same case, so a caller sees
        // "enabled" but cannot change it.
        if (PolicyChecks.isSecureSettingsAllowed(context)) {
            return AppUtils.areAppNotificationsEnabled(context, packageName);
        } else {
            Logger.debug("CommandsProvider", "getAppNotifications: Either supervisor is not available or notification management is not supported");
            return true;
        }
    }

    @Override
    public boolean setAppNotifications(Context context, String packageName, boolean enableNotification) {
        if (PolicyChecks.isSecureSettingsAllowed(context)) {
            return AppUtils.setAppNotificationsEnabled(context, packageName, enableNotification);
        } else {
            Logger.debug("CommandsProvider", "setAppNotifications: Either supervisor is not available or notification management is not supported");
            return false;
        }
    }

    @Override
    public void setKioskApp(Context context, String pkgName) {
        PolicyUtils.setKioskApp(context, pkgName, true);
    }

    @Override
    public boolean addWifiNetwork(Context context, WifiNetwork2 wifiNetwork, WifiAp wifiAp) {
        // Saves the network first. Only when the save succeeds is the network enabled and the
        // WifiAp stored with insertOrReplace, so adding the same AP again overwrites its row. The
        // return value reports the save only.
        WifiController wifiApi = DeviceWiFiApi.getApi(context);
        boolean result = wifiApi.saveNetwork(wifiNetwork);
        if (result) {
            wifiApi.enableNetwork(wifiNetwork);
            ElraRexDatabase.getDatabase(context).getDao().insertOrReplace(wifiAp);
        }
        return result;
    }

    @Override
    public void onWifiNetworkRemoved(Context context, String ssid) {
        // Only the local WifiAp row is removed. A missing ssid is a no-op, and the system's saved
        // networks are left unchanged.
        WifiAp wifiAp = ElraRexDatabase.getDatabase(context).getDao().getWifiAp(ssid);
        if (wifiAp != null) {
            ElraRexDatabase.getDatabase(context).getDao().delete(wifiAp);
        }
    }

    @Override
    public boolean forgetNetworkBySsid(Context context, String networkName) {
        // Goes through WifiController. removeWifiNetwork at the end of the class does the same job
        // with WifiManager directly.
        return DeviceWiFiApi.getApi(context).forgetNetworkBySsid(networkName);
    }

    @Override
    public void useOnlySavedWifiAp(Context context, boolean useOnlySaved, AbstractExecuter.Callback callback) {
        // Verifies by reading back. After setUseOnlySavedAp, success means isUseOnlySavedAp equals
        // the requested value. For example, asking for true and reading back false reports
        // failure.
        Logger.debug("CommandsProvider", "useOnlySavedAp = " + useOnlySaved);
        WifiController wifiApi = DeviceWiFiApi.getApi(context);
        wifiApi.setUseOnlySavedAp(useOnlySaved);
        boolean result = wifiApi.isUseOnlySavedAp() == useOnlySaved;
        Logger.debug("CommandsProvider", "useOnlySavedWifiAp: result = " + result);
        if (result) {
            callback.onSuccess();
        } else {
            callback.onFailure("Failure in Use only saved WifiAp");
        }
    }

    @Override
    public boolean isAppStoredInDb(Context context, String packageName) {
        return AppUtils.isAppStoredInDb(context, packageName);
    }

    @Override
    public void upgradePlayServices(Context context) {
        Logger.debug("CommandsProvider","upgradePlayServices: " +
                "Initiating upgrading of play service...");
        // Runs the GOOGLE_PLAY_CONFIGURATION provisioning state with no extra data or params.
        ApplicationProcessor.Companion
                .getInstance(context)
                .executeState(ProvisioningState.GOOGLE_PLAY_CONFIGURATION.name(), false, false,  null, null);
    }

    @Override
    public boolean isKioskAppInstalled(Context context) {
        return PolicyUtils.isKioskAppInstalled(context);
    }

    @Override
    public String getKioskPackageName(Context context) {
        return PolicyUtils.getKioskAppPackageName(context);
    }

    @Override
    public boolean isLauncherLessMode(Context context) {
        return DpcUtils.isLauncherLess(context);
    }

    @Override
    public String getAuthorizationHeader(Context context) {
        // Builds the header from the auth bundle stored in "authPrefs". getAuthHeader() gets its
        // header from CommonsUtils instead.
        return CommonsUtils.buildAuthorizationHeader(DpcUtils.buildAuthBundle(PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE)));
    }

    @Override
    public boolean isInternetConnected(Context context) {
        // Internet connectivity is judged by whether the cloud endpoint is reachable, not by the
        // local network state.
        return SecurityAnalysis.getInstance().isCloudReachable(context);
    }

    @Override
    public void setUpdateInProgress(String pkgName, String hashString) {
        // A null or empty hashString marks the addition as failed; otherwise tracking begins under
        // that hash.
        if (TextUtils.isEmpty(hashString))
            PackageIdentityManager.onPackageAdditionFailed(pkgName);
        else
            PackageIdentityManager.beginPackageAddition(pkgName, hashString);
    }

    @Override
    public void markHideInProgress(Context context, String packageName) {
        // Only the ApplicationInfo table is updated. Hiding the package on the device is done
        // elsewhere.
        ApplicationInfoDaoWrapper.getInstance(context).markHideInProgress(packageName);
    }

    @Override
    public void hidePackageFromLauncher(Context context, String packageName) {
        ApplicationInfoDaoWrapper.getInstance(context).hidePackage(packageName);
    }

    @Override
    public String getLocationMode(Context context) {
        // A null GPS state becomes "" so callers never get null.
        String currentState = LocationTimeZoneUtils.getCurrentGpsState(context);
        if(currentState == null) {
            currentState = "";
        }
        return currentState;
    }

    @Override
    public void reportCommandComplete(Context context, Command command) {
        // Launches the reprovisioning screen with both ids: the local row id as a long and the
        // server command id as a string. NEW_TASK is set because context may not be an activity.
        Intent intent = new Intent(context, ReprovisioningActivity.class);
        intent.putExtra("ReprovisionCommandLocalId",command.getId());
        intent.putExtra("ReprovisionCommandId",command.getCommandId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void setAppDataLocked(Context context, boolean enable, String packageName) {
        // enable true makes AppInstallReceiver start ignoring events for the package, and false
        // stops that. The lock is tracked by package name.
        if(enable) {
            AppInstallReceiver.startIgnoring(packageName);
        } else {
            AppInstallReceiver.stopIgnoring(packageName);
        }
    }

    @Override
    public void prepareRemoteViewer(Context context, Runnable onReady) {
        // The null second argument is passed to AppUtils as is. onReady is run by AppUtils when
        // the viewer is ready.
        AppUtils.installAndOpenRemoteViewer(context, null, onReady);
    }

    @Override
    public void setDeviceLanguage(Context context, String language, AbstractExecuter.Callback callback) {
        // Compares Locale.toString(), such as "en_US", with the request, ignoring case. "en_us"
        // therefore succeeds without changing anything, while "en-US" does not match and goes on
        // to setLocaleWithCallback. A null current locale skips the check.
        Locale locale = DeviceSettingsUtils.getLocale(context);
        if (locale != null) {
            String currentDeviceLocale = locale.toString();
            Logger.debug("CommandsProvider", "setDeviceLanguage: currentLocale = "+currentDeviceLocale+" | requiredLocale = "+language);
            if (currentDeviceLocale.equalsIgnoreCase(language)) {
                callback.onSuccess();
                return;
            }
        }
        try {
            // An exception is reported as a generic failure. The callback is otherwise left
            // to setLocaleWithCallback.
            DeviceSettingsUtils.setLocaleWithCallback(context, language, callback, true);
        } catch (Exception e) {
            Logger.errorWithThrowable("CommandsProvider","setDeviceLanguage: Exception occurred.",e);
            callback.onFailure("Exception occurred.");
        }
    }

    @Override
    public void setPackageMonitoring(Context context, String name, boolean enable) {
        // Adds the package to DeviceUtils' monitored set when enable is true, or removes it
        // otherwise.
        if (enable) {
            DeviceUtils.addToMonitoring(context, name);
        } else {
            DeviceUtils.removeFromMonitoring(context, name);
        }
    }

    @Override
    public boolean setAppPermission(Context context, String packageName, String permission, int grantState) {
        // grantState uses DevicePolicyManager's constants: 0 default, 1 granted, 2 denied. The
        // result is false when the grant state could not be set.
        return DpcUtils.getDevicePolicyManager(context).setPermissionGrantState(
                DpcUtils.getAdminComponent(context),
                packageName,
                permission,
                grantState);
    }

    @Override
    public boolean applyOemSettings(Context context, String oemSettingsJson) {
        // The JSON is parsed into OemSettings. A null result gives false without running the
        // processor. Otherwise the processor's execute() result is returned.
        OemSettings oemSettings = DpcUtils.fromJson(oemSettingsJson, OemSettings.class);
        if (oemSettings != null) {
            OemSettingsProcessor oemSettingsProcessor = new OemSettingsProcessor(context, oemSettings);
            return oemSettingsProcessor.execute();
        }
        return false;
    }

    @Override
    public void buildDeviceProfile(Context context) {
        ScheduledReportReceiver.forceScheduleAlarm(context);
    }

    @Override
    public boolean setEthernetSettings(Context context, EthernetSettings ethernetCertificate) {
        // Null arguments are logged and reported as false. No exception is thrown.
        if(context == null) {
            Logger.error("CommandsProvider", "configureEthernetCertificate: context is null");
            return false;
        }
        if(ethernetCertificate == null) {
            Logger.error("CommandsProvider", "configureEthernetCertificate: certificate info is null");
            return false;
        }

        return EthernetUtils.configureEthernetCertificate(context, ethernetCertificate);
    }

    @Override
    public StaticIpInfo getStaticIpInfo(Context context, String networkInterface) {
        // The interface name, such as "eth0", chooses which configuration EthernetUtils reads.
        return EthernetUtils.getStaticIpInfo(context, networkInterface);
    }

    @Override
    public boolean setStaticIp(Context context, StaticIpInfo info, boolean notifySuccess, AbstractExecuter.Callback callback) {
        Logger.debug("CommandsProvider", "setStaticIp: Static IP Info = " + info);
        // With no callback there is nowhere to report, so the method returns false without logging
        // a failure reason.
        if (callback == null) {
            Logger.debug("CommandsProvider", "setStaticIp: callback is null");
            return false;
        }
        if (info == null) {
            Logger.debug("CommandsProvider", "static IP info is null");
            callback.onFailure("Static IP info is null");
            return false;
        }
        // DHCP on eth0 is handled before any address checks: the whole info goes to EthernetUtils
        // and its result is reported. DHCP true on "wlan0" does not take this branch and falls
        // through to static parsing.
        if (Boolean.TRUE.equals(info.getNetworkDhcpState()) && "eth0".equals(info.getNetworkInterface())) {
            Logger.debug("CommandsProvider", "setStaticIp: dhcp state is true and interface is eth0");
            boolean ethernetResult = EthernetUtils.setEthernetStaticIp(context, info);
            Logger.debug("CommandsProvider", "setStaticIp: ethernet successful = " + ethernetResult);
            if (ethernetResult) {
                callback.onSuccess();
            } else {
                callback.onFailure("Unable to set to DHCP state");
            }
            return ethernetResult;
        }
        // The subnet mask is a prefix length and must be 1 to 32. For example, 24 passes, while 0
        // or 33 fails with "Subnet mask not between 1 and 32". A null mask fails with "Subnet mask
        // is null".
        if (info.getNetworkSubnetMask() != null) {
            if (info.getNetworkSubnetMask().intValue() >= 1 && info.getNetworkSubnetMask().intValue() <= 32) {
                int subnetMask = info.getNetworkSubnetMask();
                InetAddress staticIp;
                InetAddress gateway;
                InetAddress primaryDns;
                InetAddress[] dnsServers;
                InetAddress secondaryDns;
                // Each address string goes through InetAddress.getByName. Any exception from it
                // fails the whole call with the parse message before anything is applied.
                try {
                    staticIp = InetAddress.getByName(info.getNetworkStaticIp());
                    gateway = InetAddress.getByName(info.getNetworkGateway());
                    primaryDns = InetAddress.getByName(info.getNetworkPrimaryDns());
                    // The secondary DNS is optional. A null or empty value leaves secondaryDns
                    // null, so only the primary is used.
                    boolean empty = TextUtils.isEmpty(info.getNetworkSecondaryDns());
                    dnsServers = null;
                    if (!empty) {
                        secondaryDns = InetAddress.getByName(info.getNetworkSecondaryDns());
                    } else {
                        secondaryDns = null;
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable("CommandsProvider", "setStaticIp: Exception occurred while parsing IP Addresses", e);
                    callback.onFailure("Exception occurred while parsing IP Addresses");
                    return false;
                }
                if (primaryDns != null && secondaryDns == null) {
                    dnsServers = new InetAddress[]{primaryDns};
                } else if (primaryDns != null && secondaryDns != null) {
                    dnsServers = new InetAddress[]{primaryDns, secondaryDns};
                }
                if (staticIp == null) {
                    callback.onFailure("Parsing of network Static IP value failed");
                    return false;
                }
                if (gateway == null) {
                    callback.onFailure("Parsing of network Gateway value failed");
                    return false;
                }
                if (subnetMask == -1) {
                    callback.onFailure("Parsing of network Subnet Mask value failed");
                    return false;
                }
                // The address is only applied when there is at least one DNS server. Otherwise
                // control drops to the "Parsing of network DNS values failed" failure below.
                if (dnsServers != null && dnsServers.length != 0) {
                    if (dnsServers != null && dnsServers.length > 0) {
                        if (dnsServers.length >= 1 && dnsServers[0] == null) {
                            callback.onFailure("Parsing of Primary DNS value failed");
                            return false;
                        }
                        if (dnsServers.length == 2 && dnsServers[1] == null) {
                            callback.onFailure("Parsing of Secondary DNS value failed");
                            return false;
                        }
                    }
                    Logger.debug("CommandsProvider", "setStaticIp: Parsing values are => ");
                    Logger.debug("CommandsProvider",
                            "setStaticIp: Static IP = " + staticIp + " | Gateway = " + gateway + " | Subnet Mask = "
                            + subnetMask);
                    if (primaryDns != null && secondaryDns == null) {
                        Logger.debug("CommandsProvider", "setStaticIp: Primary DNS = " + dnsServers[0]);
                    } else if (primaryDns != null && secondaryDns != null) {
                        Logger.debug("CommandsProvider",
                                "setStaticIp: Primary DNS = " + dnsServers[0] + " | Secondary DNS = " + dnsServers[1]);
                    }
                    boolean success;
                    // wlan0 gets the parsed addresses through DpcUtils.assignStaticIp. eth0 gets
                    // the raw info through EthernetUtils. Any other interface name fails before
                    // anything is applied.
                    if (info.getNetworkInterface().equals("wlan0")) {
                        success = DpcUtils.assignStaticIp(context, staticIp, gateway, subnetMask, dnsServers);
                    } else {
                        if (!info.getNetworkInterface().equals("eth0")) {
                            Logger.error("CommandsProvider",
                                    "setStaticIp: Network Interface value = " + info.getNetworkInterface()
                                    + " | Hence Static IP cannot be configured as it is not wlan0 (OR) eth0");
                            callback.onFailure("Network Interface value NOT wlan0 OR eth0");
                            return false;
                        }
                        success = EthernetUtils.setEthernetStaticIp(context, info);
                    }
                    // A failed set returns false without calling the callback. With notifySuccess
                    // false, success is reported only through the return value.
                    if (success && notifySuccess) {
                        callback.onSuccess();
                    }
                    return success;
                }
                callback.onFailure("Parsing of network DNS values failed");
                return false;
            }
            Logger.error("CommandsProvider",
                    "setStaticIp: Subnet Mask value from Command = " + info.getNetworkSubnetMask()
                    + " | Hence Static IP cannot be configured as it is not between 1 to 32");
            callback.onFailure("Subnet mask not between 1 and 32");
            return false;
        }
        Logger.error("CommandsProvider", "setStaticIp: Subnet Mask value from Command = null");
        callback.onFailure("Subnet mask is null");
        return false;
    }

    @Override
    public void uploadBugReport(Context context, String bugReportUri) {
        BugReportUploader uploader = new BugReportUploader(context);
        // Turns the string into a Uri and starts the upload. The result is not returned.
        uploader.startUpload(Uri.parse(bugReportUri));
    }

    @Override
    public void launchApp(Context context, String packageName) {
        AppUtils.launchApp(context, packageName);
    }

    @Override
    public void closeApp(Context context, String packageName) {
        AppUtils.closeApp(context, packageName);
    }

    @Override
    public void setUserRestriction(Context context, String restrictionName, boolean disabled) {
        // The processor is built with null as its first argument, since only the user restriction
        // call is used.
        new DevicePolicyProcessor(null, context).setUserRestriction(restrictionName, disabled);
    }

    @Override
    public String getLogPath(Context context, CommonConstants.LogType logType) {
        // Returns a zip file name built from the log type, not the log content.
        return DpcUtils.buildLogZipName(context, logType);
    }

    @Override
    public String getEnterpriseApiUrl() {
        // Derived from the same auth details bundle as getBaseUrl, read through the application
        // context.
        return DeviceUtils.getEnterpriseApiUrl(DpcBaseUtils.getAuthDetailsBundle(SelvarexApplication.getContext()));
    }

    @Override
    public void uninstallApp(Context context, ApplicationInfo applicationInfo, long commandObjectId, boolean isInstall, String managedAppConfig) {
        // Forwards unchanged, so isInstall, not the method name, decides whether the app is
        // installed or uninstalled.
        installApp(context, applicationInfo, commandObjectId, isInstall, managedAppConfig);
    }

    @Override
    public void requestReboot(Context context, Consumer<Boolean> callback) {
        // Alias of rebootDevice.
        rebootDevice(context, callback);
    }

    @Override
    public String getKioskPackage(Context context) {
        // Alias of getKioskPackageName.
        return getKioskPackageName(context);
    }

    @Override
    public boolean isLauncherlessMode(Context context) {
        // Alias of isLauncherLessMode, the same name with a different capital letter.
        return isLauncherLessMode(context);
    }

    @Override
    public void requestUpdate(Context context, CommonConstants.UpdateTrigger updateTrigger, CommonConstants.UpdateMode updateMode, boolean isInitialHbt) {
        // Alias of setUpdateState, passing isInitialHbt through.
        setUpdateState(context, updateTrigger, updateMode, isInitialHbt);
    }

    @Override
    public String getAuthToken() {
        // Reads the "authToken" entry of the auth details bundle, or null when the entry is
        // absent.
        return DpcBaseUtils.getAuthDetailsBundle(SelvarexApplication.getContext()).getString("authToken");
    }

    @Override
    public String getDpcToken() {
        // Alias of getAuthToken.
        return getAuthToken();
    }

    @Override
    public boolean existsByCommandId(String commandId) {
        // Looks up by the server's string command id, the same id deleteCommandById uses.
        return SelvarexApplication.getDatabase().getCommandDao().existsById(commandId);
    }

    @Override
    public String getWebsocketUrlSuffix(Context context) {
        // Builds the query string from the device name. For example, a device named "Lobby01"
        // gives "?name=Lobby01".
        return "?name=" + CommonsUtils.getDeviceName(context);
    }

    @Override
    public boolean hasPrivilegedAccess(Context context) {
        // Privileged access here means device owner status, and nothing less.
        return DpcUtils.isDeviceOwner(context);
    }

    @Override
    public boolean isPackageInstalled(Context context, String packageName) {
        // A package that DISABLE hid no longer resolves with flags 0, yet is still on the device.
        return AppUtils.isPackageInstalled(context, packageName) || AppUtils.isDisabledAppOnDevice(context, packageName);
    }

    @Override
    public boolean applyCustomSettings(Context context, String customSettings) {
        return UtilsSingleton.INSTANCE.processCustomSettings(context, customSettings);
    }

    @Override
    public void clearPackageOverrides(Context context, String packageName) {
        // Clearing overrides here only unsuspends the package.
        AppUtils.setAppSuspended(context, packageName, false);
    }

    @Override
    public void markPackageDisabled(Context context, String packageName) {
        // Only the ApplicationInfo row is marked as disabled. The package itself is not changed
        // here.
        ApplicationInfoDaoWrapper.getInstance(context).disablePackage(packageName);
    }

    @Override
    public void clearDisabledState(Context context, String packageName) {
        // Uses the same DAO call as showPackage, without a return value.
        ApplicationInfoDaoWrapper.getInstance(context).showApp(packageName);
    }

    @Override
    public boolean showPackage(Context context, String packageName) {
        // Always returns true once the DAO call returns.
        ApplicationInfoDaoWrapper.getInstance(context).showApp(packageName);
        return true;
    }

    @Override
    public void onAppDataCleared(Context context, String packageName) {
        // Clearing an app's data leads to relaunching it through relaunchKioskApp. Whether it
        // relaunches is decided by AppUtils.
        AppUtils.relaunchKioskApp(context, packageName);
    }

    @Override
    public void saveKioskAppName(Context context, String packageName) {
        // Only the kiosk package name is written to the database. The kiosk policy is set in
        // setKioskApp.
        PolicyUtils.setKioskAppInDb(context, packageName);
    }

    @Override
    public void setRemoteViewerLaunchPending(Context context, boolean pending) {
        // Writes the flag under "remoteViewerLaunchPending" in "remoteViewerPrefs".
        PrefsHelper.getPreferences(context, "remoteViewerPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("remoteViewerLaunchPending", pending);
    }

    @Override
    public void updateDeviceName(Context context, String name, boolean isDeviceName) {
        // true sets the device name, false the alias the server shows for it.
        if (isDeviceName) {
            DeviceUtils.setDeviceName(context, name);
        } else {
            DeviceUtils.setDeviceAlias(context, name);
        }
    }

    @Override
    public void updateBlueprint(Context context, String commandId, boolean groupUrlUpdated, String revisionId, boolean applyAll, AbstractExecuter.Callback callback) {
        // groupUrlUpdated, revisionId and applyAll are passed to BlueprintManager as given, and
        // the callback reports the outcome.
        BlueprintManager.Companion.getInstance(context).updateBlueprint(context, commandId, groupUrlUpdated, revisionId, applyAll, callback);
    }

    @Override
    public boolean canApplyBlueprint(Context context) {
        // A blueprint can be applied exactly when the device is provisioned.
        return isDeviceProvisioned(context);
    }

    @Override
    public boolean shouldSkipClearingAccounts(Context context) {
        // Nothing to clear when no Google account is on the device.
        return AccountManager.get(context).getAccountsByType("com.google").length == 0;
    }

    @Override
    public boolean isBrandingSupported(Context context) {
        // CSDKUtils.isCSDKSupported is true when the CSDK probe throws, i.e. when it cannot be used.
        return !CSDKUtils.isCSDKSupported(context);
    }

    @Override
    public boolean isShutdownAnimationSupported(Context context) {
        // Alias of isBrandingSupported; shutdown animation support is not checked separately.
        return isBrandingSupported(context);
    }

    @Override
    public boolean removeWifiNetwork(Context context, String ssid) {
        // Returns false when there is no WifiManager or no configured-network list.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getConfiguredNetworks() == null) {
            return false;
        }
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            // WifiConfiguration stores SSIDs with surrounding quotes, so "Office" is compared as
            // "\"Office\"". The first match is removed and its removeNetwork result returned. No
            // match gives false.
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return wifiManager.removeNetwork(config.networkId);
            }
        }
        return false;
    }
}
