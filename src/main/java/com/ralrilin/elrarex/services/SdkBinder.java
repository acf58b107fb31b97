/*
 * Implements the IPC SDK interface handed to bound clients, mostly forwarding each call to a
 * device utility with the service's application context. Many calls first pass
 * requireSdkActivated, which accepts an allow-listed caller, a package previously marked
 * activated, or a system-uid caller on a device with an EEA version. requirePermission admits only
 * that last kind. isServiceRunning is where a package gets marked activated, after a server token
 * check. Asynchronous work is turned into blocking results with BooleanLatch or the service lock,
 * except app-op requests, which return a key that clients poll through getProperty.
 */
package com.ralrilin.elrarex.services;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.HardwarePropertiesManager;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.alviza.installer.InstallManager;
import com.samsung.android.knox.application.UsbDeviceConfig;
import com.elrarex.knox.KnoxUtils;
import com.ralrilin.command.control.AppStateUtils;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.control.WifiHotspotApControl;
import com.ralrilin.wifi.BluetoothHelper;
import com.ralrilin.wifi.DeviceWiFiApi;
import com.ralrilin.dock.DockService;
import com.ralrilin.lazy.AdminChecker;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.sdk.SdkService;
import com.ralrilin.selvarex_monitoring.api.DeviceApi;
import com.ralrilin.selvarex_monitoring.db.FoundationDatabase;
import com.ralrilin.selvarex_monitoring.db.FoundationOtaEvent;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.selvarex_monitoring.device_status.DeviceStatusCollector;
import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;
import com.ralrilin.selvarex_monitoring.models.TokenInfo;
import com.ralrilin.selvarex_monitoring.status.models.DeviceSettings;
import com.ralrilin.selvarex_monitoring.telemetry.TelDpcDataProviderImp;
import com.ralrilin.elrarex.branding.DeviceSettingProcessor;
import com.ralrilin.elrarex.constants.ExemptPackages;
import com.ralrilin.elrarex.dpcparams.DpcParams;
import com.ralrilin.elrarex.manager.SupervisorManager;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.AppOpsUtils;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.BooleanLatch;
import com.ralrilin.elrarex.utils.AdbUtils;
import com.ralrilin.elrarex.utils.CSDKUtils;
import com.ralrilin.elrarex.utils.DeviceSDKAuthorizationUtils;
import com.ralrilin.elrarex.utils.DisplayUtils;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.ExtensionsKt;
import com.ralrilin.elrarex.utils.MobileDataUtil;
import com.ralrilin.elrarex.utils.UtilsSingleton;
import com.ralrilin.elrarex.utils.apn.ApnUtil;

import io.esper.analytics.models.FailureBuilder;
import io.esper.telemetry.init.TelemetryManager;
import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.DeviceIdUtils;
import io.selvarex.commons.FileUtils2;
import io.selvarex.commons.FoundationInfo;
import io.selvarex.commons.UpdateSuspension;

import app.analytics.core.FailureEvents;
import app.sync.ConversionsKt;
import app.sync.LoggerKt;
import app.logging2.Logger;
import remoteconfig.RemoteManager;
import app.telemetry.config.TelemetryConfig;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

class SdkBinder extends SdkService.Stub {

    /**
     * Supplies the application context, plus the shared binder, counter and result map that
     * getConfigValue uses.
     */
    final EsperSDKService service;

    SdkBinder(EsperSDKService service) {
        this.service = service;
    }

    /**
     * Resolves the package from Binder.getCallingUid at the moment it runs, so it names the IPC
     * client only on the thread serving that call; addCallerPackageName takes a name captured
     * earlier instead.
     */
    final FailureBuilder addCallerPackage(FailureBuilder b) {
        ConversionsKt.getFailureBuilderWithEventData(b, "caller_package_name", this.getCallingPackageName());
        return b;
    }

    final FailureBuilder addCallerPackageName(FailureBuilder b, String pkg) {
        ConversionsKt.getFailureBuilderWithEventData(b, "caller_package_name", pkg);
        return b;
    }
    /**
     * Throws SecurityException back across the binder to any caller isCompliant rejects; each
     * gated method calls it first, so nothing else runs for such callers.
     */
    private void requireSdkActivated() {
        if (!isCompliant()) {
            throw new SecurityException("Nimbus Device SDK is not activated");
        }
    }

    /**
     * Stricter than requireSdkActivated: allow-lists and stored activation are ignored, and only a
     * system-uid caller on a device with an EEA version passes.
     */
    private void requirePermission() {
        if (!isSystemCallerAllowed()) {
            throw new SecurityException("Operation not permitted");
        }
    }

    /**
     * Maps the IPC caller's uid to a name through PackageManager; this name keys activation status
     * and allow-list membership.
     */
    private String getCallingPackageName() {
        return service.getApplicationContext().getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    /**
     * Builds an unexecuted call to the device API, with the base URL taken from the environment
     * stored in the context and the token sent as a Bearer authorization value; isServiceRunning
     * executes it synchronously.
     */
    private Call<TokenInfo> requestTokenVerification(final String callerToken) {
        final Context context = service.getApplicationContext();
        DeviceApi deviceApi = HttpClientFactory.getClient(DeviceUtils.getEnvironmentUrlFromContext(context))
                .create(DeviceApi.class);

        return deviceApi.getTokenInfo("Bearer " + callerToken);
    }

    /*
     * True when the caller runs under the system uid.
     * */
    private boolean isSystemUid() {
        int uid = Binder.getCallingUid();
        return Process.SYSTEM_UID == uid;
    }

    /**
     * Both conditions are required, so a system-uid caller on a device without an EEA version is
     * refused.
     */
    private boolean isSystemCallerAllowed() {
        return hasAdminUser() && isSystemUid();
    }

    /*
     * Whether an EEA version is present on the device.
     * */
    private boolean hasAdminUser() {
        return !FoundationInfo.FoundationProperties.getEeaVersion().isEmpty();
    }

    /**
     * Merges the comma-separated remote-config list, whose default is empty, with the exempt
     * packages and checks the caller's name against the result; this is consulted on every
     * isCompliant call.
     */
    private boolean isWhitelistedApplication() {
        try {
            Context ctx = service.getApplicationContext();
            final String requestingPackage = ctx.getPackageManager().getNameForUid(Binder.getCallingUid());

            String internalWhitelistConfig = RemoteManager.getInstance(ctx).getStringWithDefault("esper.sdk.InternalWhitelistedAppsForSdk", "");
            List<String> internalWhitelistedApps = ExtensionsKt.splitToList(internalWhitelistConfig, ",");
            List<String> exemptPackages = ExemptPackages.INSTANCE.getExemptPackages();
            internalWhitelistedApps.addAll(exemptPackages);

            return internalWhitelistedApps.contains(requestingPackage);
        }catch (SecurityException e) {
            String message = "isWhiteListedApplicationInternal: " + e.getMessage();
            Throwable t = e;
            FailureBuilder fb = FailureEvents.networkCallExecutionFailure("EsperSDKService", "SDK", "isWhiteListedApplicationInternal");
            LoggerKt.logFailureThrowable(message, t, fb);
            return false;
        }
    }

    /**
     * Stores the flag against the package of the current binder caller, which later isCompliant
     * calls from that package read back through DeviceSDKAuthorizationUtils.isActivated.
     */
    private void setSdkActivated(boolean val) {
        Context ctx = service.getApplicationContext();
        final String sourcePackage = ctx.getPackageManager().getNameForUid(Binder.getCallingUid());
        DeviceSDKAuthorizationUtils.setActivationStatus(ctx, sourcePackage, val);
    }

    /**
     * Adds a new APN from the JSON and returns ApnUtil's result; null or empty JSON returns -1
     * without calling ApnUtil.
     */
    @Override
    public int getAppUid(String apnConfigJson) {
        if (TextUtils.isEmpty(apnConfigJson)) {
            Logger.debug("EsperSDKService", "addNewApnConfig: apnConfigJson is empty");
            return -1;
        }
        return ApnUtil.addNewApn(service.getApplicationContext(), apnConfigJson);

    }

    /**
     * Serial number from the collected device identifiers; no access gate applies.
     */
    @Override
    public String getSerialNumber() {
        Context ctx = service.getApplicationContext();
        return DeviceIdUtils.collectDeviceId(ctx).serialNumber;
    }

    /**
     * Only BLUETOOTH and WIFI, ignoring case, are handled; any other name, or a null or empty one,
     * returns false. Example: "wifi" with true enables Wi-Fi through DeviceWiFiApi and returns its
     * result.
     */
    @Override
    public boolean setPolicyEnabled(String settingsName, boolean state) {
        if (TextUtils.isEmpty(settingsName)) {
            return false;
        }
        Logger.debug("EsperSDKService", "changeSettingsState settingsName : " + settingsName + " state : " + state);
        if ("BLUETOOTH".equalsIgnoreCase(settingsName)) {
            return BluetoothHelper.setBluetoothEnabled(state);
        } else if ("WIFI".equalsIgnoreCase(settingsName)) {
            return DeviceWiFiApi.getApi(service.getApplicationContext()).setEnabled(state);
        }
        Logger.debug("EsperSDKService", "changeSettingsState : false");
        return false;
    }

    /**
     * Returns the update-suspension flag from UpdateSuspension, with no access gate.
     */
    @Override
    public boolean isProvisioned() {
        return (UpdateSuspension.isUpdateSuspended(service.getApplicationContext()));
    }

    /**
     * Silently installs one APK after the activation gate. The checks run on the untrimmed path,
     * so "app.apk " fails because getExtension gives "apk ". Null or empty arguments, non-apk
     * files and API levels below LOLLIPOP also return false.
     */
    @Override
    public boolean checkAppPermission(String packageName, String apkPath) {
        requireSdkActivated();
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP || packageName==null || packageName.isEmpty() || apkPath==null || apkPath.isEmpty() || ! FilenameUtils.getExtension(apkPath).equals("apk")) {
            Logger.debug("EsperSDKService", "installApp: " + false);
            return false;
        }

        ApplicationInfo applicationInfo = new ApplicationInfo();
        packageName = packageName.trim();
        apkPath = apkPath.trim();
        applicationInfo.setPackageName(packageName);
        applicationInfo.setApkPath(apkPath);
        ArrayList<String> downloadedApks = new ArrayList<>();
        downloadedApks.add(apkPath);
        // Installer exceptions are logged and reach the client only as false.
        try {
            boolean success = InstallManager.installPackageSilently(service, downloadedApks, applicationInfo);
            Logger.debug("EsperSDKService", "installApp: " + success);
            return success;
        } catch (Exception e) {
            Logger.errorWithThrowable("EsperSDKService", "installApp: exception ", e);
            return false;
        }
    }


    /**
     * Writes one global setting through UtilsSingleton after the activation gate; key and value
     * are logged and passed on unchecked. setKioskMode calls this method, so the gate applies
     * there too.
     */
    @Override
    public boolean setAppPermission(String key, String value) {
        requireSdkActivated();
        boolean success;
        Logger.debug("EsperSDKService","setGlobalSetting:: Updating Global Settings");
        Logger.debug("EsperSDKService", "Received:: key: " + key + " and value: " + value);
        final Context context = service.getApplicationContext();
        success = UtilsSingleton.INSTANCE.processGlobalSettings(context, key, value);
        Logger.debug("EsperSDKService","setGlobalSetting:: is Updating Global Settings Successful: "+success);
        return success;
    }

    /**
     * Returns the device id from CommonsUtils with no access gate.
     */
    @Override
    public String getEnrollmentToken() {
        return CommonsUtils.getDeviceId(service.getApplicationContext());
    }


    /**
     * Converts the scale with DisplayUtils.percentToBrightness, applies it, and logs a failure
     * event with the caller package if the change fails; no access gate applies.
     */
    @Override
    public boolean isTaskRunning(int brightnessScale) {
        boolean success;
        Logger.debug("EsperSDKService", "setBrightness: performing setBrightness");
        final Context context = service.getApplicationContext();
        success = DisplayUtils.setScreenBrightness(context, null, DisplayUtils.percentToBrightness(context, brightnessScale));

        if (success) {
            Logger.debug("EsperSDKService", "setBrightness: success, brightness scale: " + brightnessScale);
        } else {
            io.esper.analytics.models.FailureBuilder fb = FailureEvents.operationFailedFailure("EsperSDKService", "SDK", "setBrightness");
            this.addCallerPackage(fb);
            LoggerKt.logFailure("setBrightness: Changing brightness failed", fb);
        }
        return success;
    }

    /**
     * Starts a tracked app-op change and returns at once with a key for getProperty. The key joins
     * the binder's toString, op code, uid-mode flag and the counter, e.g. "<binder>-24-true-7".
     * The counter is incremented under the map lock, so concurrent calls get distinct keys. The
     * in-progress marker is stored before setGranted runs, so a callback firing immediately
     * overwrites it rather than the reverse.
     */
    @Override
    public String getConfigValue(String packageName, int opCode, boolean uidMode) {
        // Captured here on the binder thread because the callback can report after this method has
        // returned.
        final String requestingPackage = this.getCallingPackageName();
        String key;
        synchronized (EsperSDKService.appOpModeResults) {
            key = service.binder.toString() + "-" + opCode + "-" + uidMode + "-" + service.requestCounter;
            service.requestCounter++;
            EsperSDKService.appOpModeResults.put(key, "APP_OP_MODE_IN_PROGRESS");
        }
        // A synchronous throw from setGranted stores its error message under the key, so
        // getProperty reports it instead of in-progress.
        try {
            AppOpsUtils.setGranted(service.getApplicationContext(),
                    packageName, opCode, uidMode, new TrackedAppOpModeCallback(this, key, requestingPackage));
        } catch (Throwable t) {
            io.esper.analytics.models.FailureBuilder fb = FailureEvents.systemAccessFailure("EsperSDKService", "SDK", "PERMISSION");
            this.addCallerPackageName(fb, requestingPackage);
            LoggerKt.logFailureThrowable("setAppOpMode2: ", t, fb);
            synchronized (EsperSDKService.appOpModeResults) {
                EsperSDKService.appOpModeResults.put(key, CommonsUtils.getErrorMessage(t, "Unknown reason"));
            }
        }
        return key;
    }


    /**
     * Unlocks the device through AdminChecker after the activation gate.
     */
    @Override
    public void resetState() {
        requireSdkActivated();
        Context ctx = service.getApplicationContext();
        AdminChecker.unlockDevice(ctx);
    }

    /**
     * Returns the first cellular identifier from the collected device ids, with no access gate.
     */
    @Override
    public String getDeviceModel() {
        Context ctx = service.getApplicationContext();
        return DeviceIdUtils.collectDeviceId(ctx).cellularId1;
    }

    /**
     * Applies a managed app configuration string through UtilsSingleton with a null third argument
     * and no access gate; the whole string is logged at debug level.
     */
    @Override
    public boolean isPackageInstalled(String managedConfigString ) {
        final boolean success;
        Logger.debug("EsperSDKService","updateAppConfigurations:: Updating App Configurations");
        Logger.debug("EsperSDKService", "Received configuration string: " + managedConfigString);

        final Context context = service.getApplicationContext();
        success = UtilsSingleton.INSTANCE.processManagedAppConfigurations(context, managedConfigString, null);
        Logger.debug("EsperSDKService","updateAppConfigurations:: is Update Managed App Configurations Successful: "+success);
        return success;
    }




    /**
     * Changes an app's state after the activation gate. For one hard-coded package, DISABLE or
     * HIDE in any case returns false before AppStateUtils runs, while other actions still pass.
     * Success means AppStateUtils returned "success", ignoring case.
     */
    @Override
    public boolean hasPermission(String packageName, String action) {
        requireSdkActivated();
        if ("io.esper.tesseract".equals(packageName) && (("DISABLE".equalsIgnoreCase(action)) || ("HIDE".equalsIgnoreCase(action)))) {
            Logger.debug("EsperSDKService", "changeAppState: Restrict tesseract from being HIDDEN/DISABLE though SDK");
            return false;
        }
        String result = AppStateUtils.changeAppState(packageName, action, service.getApplicationContext());

        return "success".equalsIgnoreCase(result);
    }

    /**
     * Sets the default APN by id and returns ApnUtil's result, or -1 for a null or empty id.
     */
    @Override
    public int getVersionCode(String apnConfigId) {
        if (TextUtils.isEmpty(apnConfigId)) {
            return -1;
        }

            return ApnUtil.setDefaultApnById(service.getApplicationContext(), apnConfigId);
    }

    /**
     * Same flow as setAppPermission, but for system settings through processSystemSettings, behind
     * the activation gate.
     */
    @Override
    public boolean isAllowedAccess(String key, String value) {
        requireSdkActivated();
        boolean success;
        Logger.debug("EsperSDKService", "setSystemSetting:: Updating System Settings");
        Logger.debug("EsperSDKService", "Received:: key: " + key + " and value: " + value);
        final Context context = service.getApplicationContext();
        success = UtilsSingleton.INSTANCE.processSystemSettings(context, key, value);
        Logger.debug("EsperSDKService","setSystemSetting:: is Updating System Settings Successful: "+success);
        return success;
    }

    /**
     * Deletes an APN by id; -1 for a null or empty id, otherwise ApnUtil's result.
     */
    @Override
    public int getPriority(String apnConfigId) {
        if (TextUtils.isEmpty(apnConfigId)) {
            return -1;
        } else {
            return ApnUtil.deleteApnById(service.getApplicationContext(),apnConfigId);
        }
    }


    /**
     * Adds one telemetry record unless SDK telemetry is disabled, in which case a failure event is
     * logged and nothing is recorded. The value is a JSON string converted by jsonToMap, and the
     * package comes from the caller uid, not from the arguments.
     */
    @Override
    public void recordEvent(String dataType, int dataId, String value, boolean syncImmediately) {
        if(TelemetryConfig.INSTANCE.isTelemetryDisabledViaSdk()) {
            io.esper.analytics.models.FailureBuilder fb = FailureEvents.systemAccessFailure("EsperSDKService", "SDK", "pushTelemetryData");
            this.addCallerPackage(fb);
            LoggerKt.logFailure("pushTelemetry: Telemetry via sdk is disabled", fb);
            return;
        }

        Context context = service.getApplicationContext();

        // Getting the package name of the calling app.
        String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());

        TelemetryManager.Companion.init(new TelDpcDataProviderImp())
                .addTelemetryData(context,
                        dataType,
                        dataId,
                        packageName,
                        syncImmediately,
                        ExtensionsKt.jsonToMap(value));

    }

    /**
     * Checked in order with short-circuiting: allow-list, stored activation for the caller's
     * package, then system caller.
     */
    @Override
    public boolean isCompliant() {
        return isWhitelistedApplication()
                || DeviceSDKAuthorizationUtils.isActivated(service.getApplicationContext(), this.getCallingPackageName())
                || isSystemCallerAllowed()
                ;
    }

    /**
     * After the activation gate, reports DpcUtils.isProvisioned.
     */
    @Override
    public boolean isNetworkAvailable() {
        requireSdkActivated();

        final Context ctx = service.getApplicationContext();
        return DpcUtils.isProvisioned(ctx);
    }

    /**
     * Activation handshake. A system-uid caller on a device with an EEA version is activated
     * without contacting the server. Otherwise the token is verified by a blocking network call,
     * but only on a provisioned device. A successful response stores activation true; a
     * non-success response or any exception stores false. An unprovisioned device returns false
     * and leaves the stored status unchanged.
     */
    @Override
    public boolean isServiceRunning(String callerToken) {
        if(isSystemCallerAllowed()) {
            setSdkActivated(true);
            return true;
        }

        // Building the call touches no network; it is executed only on the provisioned path.
        Call<TokenInfo> call = requestTokenVerification(callerToken);

        try {
            final Context context = service.getApplicationContext();
            final boolean isProvisioned = DpcUtils.isProvisioned(context);
            // checking for provisioned
            if (isProvisioned) {
                // fetch token information
                Response<TokenInfo> tokenInfoResponse = call.execute();
                Logger.debug("EsperSDKService", "verify token call response: " + tokenInfoResponse.code());
                if (tokenInfoResponse.isSuccessful()) {
                    String successMessage = "verify token successful";
                    Logger.debug("EsperSDKService", successMessage);
                    setSdkActivated(true);
                    return true;
                } else {
                    // A non-success response without an error body skips the failure event but
                    // still deactivates.
                    ResponseBody errorResponse = tokenInfoResponse.errorBody();
                    if (errorResponse != null) {
                        String errorMessage = "verify token error:\n" + errorResponse.toString();
                        io.esper.analytics.models.FailureBuilder fb = FailureEvents.networkCallExecutionFailure("EsperSDKService", "SDK", "AUTH");
                        this.addCallerPackage(fb);
                        LoggerKt.logFailure(errorMessage, fb);
                    }
                }
                setSdkActivated(false);
                return false;
            } else {
                io.esper.analytics.models.FailureBuilder fb = FailureEvents.systemAccessFailure("EsperSDKService", "SDK", "AUTH");
                this.addCallerPackage(fb);
                LoggerKt.logFailure("activate: Device is not Provisioned", fb);
                return false;
            }

        } catch (Exception e) {
            io.esper.analytics.models.FailureBuilder fb = FailureEvents.networkConnectionFailure("EsperSDKService", "SDK", "AUTH");
            this.addCallerPackage(fb);
            LoggerKt.logFailureThrowable("API call execution error:\n", e, fb);
            setSdkActivated(false);
            return false;
        }
    }

    /**
     * Returns the second cellular identifier from the collected device ids.
     */
    @Override
    public String getAgentVersion() {
        final Context context = service.getApplicationContext();
        return DeviceIdUtils.collectDeviceId(context).cellularId2;
    }

    /**
     * Returns the stored auth token, or an empty string when absent; requirePermission limits this
     * to system-uid callers on devices with an EEA version.
     */
    @Override
    public String getOsVersion() {
        requirePermission();

        Context context = service.getApplicationContext();
        Bundle authBundle = DpcBaseUtils.getAuthDetailsBundle(context);
        return authBundle.getString("authToken", "");
    }

    /**
     * Same allow-list merge as isWhitelistedApplication but with a different remote-config key,
     * and without catching SecurityException.
     */
    @Override
    public boolean isAdminMode() {
        Context context = service.getApplicationContext();
        final String requestingPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        String internalWhitelistConfig = RemoteManager.getInstance(context).getStringWithDefault("esper.telemetry.WhitelistedAppsForQuantumViaSdk", "");
        List<String> internalWhitelistedApps = ExtensionsKt.splitToList(internalWhitelistConfig, ",");
        List<String> exemptPackages = ExemptPackages.INSTANCE.getExemptPackages();
        internalWhitelistedApps.addAll(exemptPackages);
        return internalWhitelistedApps.contains(requestingPackage);
    }

    /**
     * Returns HardwarePropertiesManager temperatures for the given type and source. The result
     * stays null below API N, when the manager is unavailable, or after a caught
     * SecurityException; the last two cases also log a failure event.
     */
    @Override
    public float[] getSensorValues(int type, int source) {
        float[] temperatures = null;
        Logger.debug("EsperSDKService", "getDeviceTemperatures: for type = " + type + " source = " + source);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                HardwarePropertiesManager hwpManager = (HardwarePropertiesManager) service.getSystemService(Context.HARDWARE_PROPERTIES_SERVICE);
                if (hwpManager != null) {
                    temperatures = hwpManager.getDeviceTemperatures(type, source);
                } else {
                    io.esper.analytics.models.FailureBuilder fb = FailureEvents.operationFailedFailure("EsperSDKService", "SDK", "getDeviceTemperatures");
                    this.addCallerPackage(fb);
                    LoggerKt.logFailure("getDeviceTemperatures: hardwarePropertiesManager is null", fb);
                }
            } catch (SecurityException se) {
                io.esper.analytics.models.FailureBuilder fb = FailureEvents.systemAccessFailure("EsperSDKService", "SDK", "EsperSDKService");
                this.addCallerPackage(fb);
                LoggerKt.logFailure("getDeviceTemperatures: Unable to access HardwarePropertiesManager", fb);
            }
        }
        return temperatures;
    }

    /**
     * Stores OTA events sent as a JSON array, after requirePermission. Empty input, a parse
     * failure or an empty list leaves the database untouched; parse failures are only logged.
     */
    @Override
    public void reportError(final String eventData) {
        requirePermission();

        if (!TextUtils.isEmpty(eventData)) {
            Type foundationOtaEventsListType = new TypeToken<ArrayList<FoundationOtaEvent>>() {
            }.getType();
            List<FoundationOtaEvent> foundationEventList = null;
            try {
                foundationEventList = new Gson().fromJson(eventData, foundationOtaEventsListType);
            } catch (JsonParseException e) {
                Logger.error("EsperSDKService", "Failed to pare Foundation OTA events");
            }
            // json can return null instead of an exception on desializing.
            if (foundationEventList != null && !foundationEventList.isEmpty()) {
                FoundationDatabase db = FoundationDatabase.Companion.getInstance(service.getApplicationContext());
                db.getEventDao().insertEvents(foundationEventList);
            }

        }
    }

    /**
     * Builds a JSON snapshot of device settings plus DPC_PARAMS and returns it as text. If
     * creating the JSONObject throws, String.valueOf returns "null"; if only accumulate throws,
     * the settings come back without DPC_PARAMS.
     */
    @Override
    public String getDeviceName() {
        Logger.debug("EsperSDKService", "getDeviceSettings: called");

        Context ctx = service.getApplicationContext();
        Bundle extras = new Bundle();
        DeviceStatusCollector collector = new DeviceStatusCollector(ctx, extras);

        /**
         * Creating a new device settings here, instead of using the one in singleton, as
         * collectDeviceStatus might have been never invoked, hence the device settings object
         * might not be initialized.
         */
        DeviceSettings deviceSettings = new DeviceSettings();
        collector.populateDeviceSettings(deviceSettings);

        Gson gson = new Gson();
        JSONObject deviceSettingsJson = null;
        try {
            deviceSettingsJson = new JSONObject(gson.toJson(deviceSettings));
            // accumulate adds the key, or turns an existing value under that key into an array.
            deviceSettingsJson.accumulate("DPC_PARAMS", DpcParams.getAllParams(ctx));
        } catch (JSONException e) {
            io.esper.analytics.models.FailureBuilder fb = FailureEvents.parseFailure("EsperSDKService", "SDK", "Device Settings");
            this.addCallerPackage(fb);
            LoggerKt.logFailureThrowable("getDeviceSettings: Error Converting to JSON", e, fb);
        }

        Logger.debug("EsperSDKService", "getDeviceSettings: Device Settings: " + deviceSettingsJson);
        return String.valueOf(deviceSettingsJson);
    }


    /**
     * Returns the stored enterprise id from the auth bundle after the activation gate, or an empty
     * string when absent.
     */
    @Override
    public String getManufacturer() {
        requireSdkActivated();
        Context ctx = service.getApplicationContext();
        Bundle authBundle = DpcBaseUtils.getAuthDetailsBundle(ctx);
        return authBundle.getString("enterpriseId", "");
    }

    /**
     * Toggles debugging after the activation gate, through KnoxUtils when it is supported,
     * otherwise by toggling the adb daemon through AdbUtils.
     */
    @Override
    public boolean setDebugMode(boolean enable) {
        requireSdkActivated();
        boolean success;
        if (KnoxUtils.isKnoxSupported()) {
            success = KnoxUtils.setDebugMode(service.getApplicationContext(), enable);
        } else {
            success = AdbUtils.toggleAdbDaemon(service.getApplicationContext(), enable);
        }
        return success;
    }

    /**
     * Returns the stored environment name from the auth bundle after the activation gate, or an
     * empty string when absent.
     */
    @Override
    public String getBuildId() {
        requireSdkActivated();

        Context ctx = service.getApplicationContext();
        Bundle authBundle = DpcBaseUtils.getAuthDetailsBundle(ctx);
        return authBundle.getString("environment", "");
    }

    /**
     * Returns the Wi-Fi MAC address: from DevicePolicyManager for the admin component on API N and
     * above, otherwise read for the wlan0 interface; no access gate applies.
     */
    @Override
    public String getCarrierName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DevicePolicyManager manager = DpcUtils.getDevicePolicyManager(service.getApplicationContext());
            return manager.getWifiMacAddress(DpcUtils.getAdminComponent(service.getApplicationContext()));
        } else {
            return DeviceUtils.getNetworkMacAddress("wlan0");
        }
    }

    /**
     * Passes the suspend flag and timeout to CommandUtils.suspendUpdates and returns its result;
     * no access gate applies.
     */
    @Override
    public boolean scheduleReboot(boolean suspendUpdate, long timeout) {
        boolean success;
        Logger.debug("EsperSDKService", "suspendUpdates: suspendUpdate: " + suspendUpdate + ", timeout: " + timeout);
        success = CommandUtils.suspendUpdates(service.getApplicationContext(), suspendUpdate, timeout);
        return success;
    }

    /**
     * Starts DockService; stopMonitoring stops it, and rebootDevice starts it with SHOW_DOCK set.
     */
    @Override
    public void startMonitoring() {
        DockService.start(service.getApplicationContext());
    }


    /**
     * Returns the removable-storage cache path. If FileUtils2 throws IllegalArgumentException, it
     * returns an empty string and logs a storage failure.
     */
    @Override
    public String getStatusMessage() {
        String path;
        try {
            path = FileUtils2.getRemovableStorageCachePath(service.getApplicationContext());
        } catch (IllegalArgumentException e) {
            io.esper.analytics.models.FailureBuilder fb = FailureEvents.systemAccessFailure("EsperSDKService", "SDK", "Storage");
            this.addCallerPackage(fb);
            LoggerKt.logFailureThrowable("getEsperExternalStorageCachePath::error: ", e, fb);
            path = "";
        }
        Logger.debug("EsperSDKService", "getEsperExternalStorageCachePath:: path returned: " + path);
        return path;
    }

    @Override
    public void stopMonitoring() {
        DockService.stop(service.getApplicationContext());
    }

    /**
     * Returns the device name from CommonsUtils.
     */
    @Override
    public String getDeviceUuid() {
        return CommonsUtils.getDeviceName(service.getApplicationContext());
    }

    /**
     * Passes the three arguments straight to WifiHotspotApControl.startTethering and returns its
     * string.
     */
    @Override
    public String getSetting(String settings, String param, boolean state) {
        return WifiHotspotApControl.startTethering(service.getApplicationContext(), settings, param, state);
    }

    /**
     * Sets the screen timeout and blocks the binder thread until DisplayUtils calls back. The
     * lambda returns Unit because the callback is a Kotlin function type.
     */
    @Override
    public boolean isProfileOwner(int timeOut) {
        final BooleanLatch latch = new BooleanLatch();

        Logger.debug("EsperSDKService","setScreenTimeout: timeout: "+timeOut);
        DisplayUtils.setScreenTimeout(service.getApplicationContext(), timeOut, success -> {
            Logger.debug("EsperSDKService","setScreenTimeout: Is Timeout Change Success: "+success);
            latch.complete(success);
            return kotlin.Unit.INSTANCE;
        });

        return latch.awaitResult();
    }

    /**
     * Untracked app-op change: nothing is returned, and the outcome reaches only logs through
     * AppOpModeSetCallback; getConfigValue is the pollable variant.
     */
    @Override
    @Deprecated
    public void applyPolicy(String uid, int appOpCode, boolean val) {
        try {
            AppOpsUtils.setGranted(service.getApplicationContext(),
                    uid, appOpCode, val, new AppOpModeSetCallback(this));
        }catch(Throwable t) {
            io.esper.analytics.models.FailureBuilder fb = FailureEvents.systemAccessFailure("EsperSDKService", "SDK", "PERMISSION");
            this.addCallerPackage(fb);
            LoggerKt.logFailureThrowable("setAppOpMode: failed to set appop mode", t, fb);
        }
    }

    /**
     * Keeps the screen on while plugged in. When KnoxUtils is supported and activated, it uses the
     * stay-awake state. Otherwise, on API M and above, it writes STAY_ON_WHILE_PLUGGED_IN through
     * setAppPermission, so the activation gate applies. Otherwise it returns false.
     */
    @Override
    public boolean setKioskMode(boolean val) {
        if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(service.getApplicationContext())) {
            return KnoxUtils.setStayAwakeState(service.getApplicationContext(), val);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String plugInSettingKey = Settings.Global.STAY_ON_WHILE_PLUGGED_IN;
            // 0 turns stay-on off. 7 is the OR of the AC (1), USB (2) and wireless (4) plug types,
            // keeping the screen on for any charger.
            String plugInSettingsVal = String.valueOf(0);
            if (val) {
                plugInSettingsVal = String.valueOf(7);
            }
            return setAppPermission(plugInSettingKey, plugInSettingsVal);
        }
        return false;
    }

    /**
     * Queries a feature flag through KnoxUtils; false when it is unsupported or not activated.
     */
    @Override
    public boolean isFeatureEnabled(String featureKey) {
        if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(service.getApplicationContext())) {
            return KnoxUtils.isFeatureEnabled(service.getApplicationContext(), featureKey);
        }
        return false;
    }

    /**
     * Applies a rotation value through a new DeviceSettingProcessor and returns its result.
     */
    @Override
    public boolean isBlocked(String rotation) {
        return new DeviceSettingProcessor(service.getApplicationContext()).setRotation(rotation);
    }

    /**
     * Polls a getConfigValue key. Unknown keys get the failed-or-not-requested marker. Any final
     * value, success or an error message, is returned once and then removed, so a second poll gets
     * that marker too.
     */
    @Override
    public String getProperty(String participantId) {
        String result = "APP_OP_MODE_FAILED_OR_NOT_REQUESTED";
        synchronized (EsperSDKService.appOpModeResults) {
            if (EsperSDKService.appOpModeResults.containsKey(participantId)) {
                result = EsperSDKService.appOpModeResults.get(participantId);
                if (result != "APP_OP_MODE_IN_PROGRESS") {
                    // no need to return a result that's in progress to the
                    // caller. For all other cases, we can remove the result.
                    EsperSDKService.appOpModeResults.remove(participantId);
                }
            }
        }
        return result;
    }

    /**
     * Updates an APN by id with new JSON; -1 if either is null or empty, otherwise ApnUtil's
     * result.
     */
    @Override
    public int compareVersions(String apnConfigId, String apnConfigJson) {
        if (TextUtils.isEmpty(apnConfigJson) || TextUtils.isEmpty(apnConfigId)) {
            Logger.debug("EsperSDKService", "updateUpdateApnConfig: apnConfigJson = " + apnConfigJson + " apnID = " + apnConfigId);
            return -1;
        }
        return ApnUtil.updateApn(service.getApplicationContext(), apnConfigId, apnConfigJson);
    }

    /**
     * Passes the no-network fallback config to UtilsSingleton and returns its result; no access
     * gate applies.
     */
    @Override
    public boolean isAppHidden(String configString) {

        boolean success;
        Logger.debug("EsperSDKService","configNoNetworkFallback:: Configuring No Network Fallback");
        Logger.debug("EsperSDKService", "Received configuration string: " + configString);

        final Context context = service.getApplicationContext();

        success = UtilsSingleton.INSTANCE.configNoNetworkFallback(context, configString);
        return success;
    }

    /**
     * Reads a boolean remote-config flag, false by default.
     */
    @Override
    public boolean isRooted() {
        return RemoteManager.getInstance(service.getApplicationContext()).getBoolean("esper.dpc.sdk.suspendUpdatesAllowed", false);
    }

    /**
     * Reboots after the activation gate, first starting a full device-status update job with the
     * rebooting trigger. Below API N it needs a supervisor that supports reboot; otherwise it uses
     * DpcUtils.rebootDevice. Each path completes the latch, and the binder thread blocks in
     * awaitResult until one does.
     */
    @Override
    public boolean isDeviceOwner() {
        requireSdkActivated();
        boolean success;
        Logger.debug("EsperSDKService", "reboot: performing reboot");
        final BooleanLatch latch = new BooleanLatch();
        Context context = service.getApplicationContext();
        new DeviceStatusUpdateTask(context, CommonConstants.UpdateTrigger.REBOOTING, CommonConstants.UpdateMode.UPDATE_FULL).startJob();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (SupervisorManager.isRebootSupported(context)) {
                SupervisorManager.getInstance(context).requestRemoteService(supervisor -> {
                    if (supervisor != null) {
                        try {
                            Logger.debug("EsperSDKService", "reboot: success");
                            // Completed before reboot() is called, so the waiting binder call can
                            // return before the device goes down.
                            latch.complete(true);
                            supervisor.reboot();
                        } catch (RemoteException e) {
                            io.esper.analytics.models.FailureBuilder fb = FailureEvents.bindRemoteCommunicationFailure("EsperSDKService", "SDK", "Reboot");
                            this.addCallerPackage(fb);
                            LoggerKt.logFailure("reboot: failed to reboot, couldn't communicate with supervisor", fb);
                            latch.complete(false);
                        }
                    } else {
                        io.esper.analytics.models.FailureBuilder fb = FailureEvents.necessaryDataMissingFailure("EsperSDKService", "SDK", "Reboot");
                        this.addCallerPackage(fb);
                        LoggerKt.logFailure("reboot: null binder was sent", fb);
                        latch.complete(false);
                    }
                });
            } else {
                io.esper.analytics.models.FailureBuilder fb = FailureEvents.unsupportedOperationFailure("EsperSDKService", "SDK", "Reboot");
                this.addCallerPackage(fb);
                LoggerKt.logFailure("reboot: reboot is not supported", fb);
                latch.complete(false);
            }
        } else {
            DpcUtils.rebootDevice(context, success1 -> {
                latch.complete(success1);
                Logger.debug("EsperSDKService", "reboot: status " + success1);
            });
        }
        success = latch.awaitResult();
        return success;
    }

    /**
     * Toggles mobile data and blocks until EnableMobileDataCallback completes the latch. The
     * caller package is captured here, on the binder thread, for the callback's failure event.
     */
    @Override
    public boolean setLockdown(boolean option) {
        boolean success;
        final String requestingPackage = this.getCallingPackageName();
        Logger.debug("EsperSDKService", "enableMobileData: called");
        final BooleanLatch latch = new BooleanLatch();
        MobileDataUtil.MobileDataCallback callback = new EnableMobileDataCallback(this, latch, option, requestingPackage);
        MobileDataUtil.enableMobileData(service.getApplicationContext(), option, callback);
        success = latch.awaitResult();

        return success;
    }

    /**
     * Returns DpcUtils.shouldPowerOff for this device.
     */
    @Override
    public boolean isEncrypted() {
        return DpcUtils.shouldPowerOff(service.getApplicationContext());
    }

    /**
     * Clears app data for each package on a background executor and blocks until a callback has
     * arrived for every one, appending failures to the caller-supplied failedPackages. An empty
     * list returns at once, since the wait condition 0 < 0 is false.
     */
    @Override
    public void updatePackageLists(List<String> packageNames, final List<String> failedPackages) {
        final String requestingPackage = this.getCallingPackageName();
        final List<String> clearedPackages = new ArrayList<>();

        ExecutorUtils.runDefault(() -> {
            for (int i = 0; i < packageNames.size(); i += 1) {
                final int index = i;
                AppUtils.clearAppData(service.getBaseContext(), packageNames.get(i), (success, errorMessage) -> {
                    // Both lists change under the service lock, the same monitor the waiting
                    // thread sleeps on, so the count check and the wait cannot miss the final
                    // notify.
                    synchronized (EsperSDKService.getLock()) {
                        clearedPackages.add(packageNames.get(index));

                        if (!success) {
                            failedPackages.add(packageNames.get(index));
                            String message = "Failed to clear app data of " + packageNames.get(index) + ", reason: " + errorMessage;
                            io.esper.analytics.models.FailureBuilder fb = FailureEvents.networkCallExecutionFailure("EsperSDKService", "SDK", "Clear App Data");
                            this.addCallerPackageName(fb, requestingPackage);
                            LoggerKt.logFailure(message, fb);
                        }

                        // Notifies only on the last callback: with 3 packages, the third callback
                        // brings the size to 3 and wakes the waiter.
                        if (clearedPackages.size() == packageNames.size()) {
                            EsperSDKService.getLock().notifyAll();
                        }
                    }
                });
            }
        });

        try {
            synchronized (EsperSDKService.getLock()) {
                // Loops because the static lock is shared, so notifyAll from another concurrent
                // clear, or a spurious wakeup, can wake this thread early.
                while (clearedPackages.size() < packageNames.size()) {
                    EsperSDKService.getLock().wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts DockService with SHOW_DOCK set to true.
     */
    @Override
    public void rebootDevice() {
        Bundle extras = new Bundle();
        extras.putBoolean("SHOW_DOCK", true);
        DockService.startWithExtras(service.getApplicationContext(), extras);
    }

    /**
     * Allows one USB device config, built from type and limit, for the package through KnoxUtils;
     * false when it is unsupported or not activated.
     */
    @Override
    public boolean isWithinLimit(String packageName, int limit, int type) {
        if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(service.getApplicationContext())) {
            List<UsbDeviceConfig> sdkUsbDeviceConfigs = new ArrayList<>();
            sdkUsbDeviceConfigs.add(KnoxUtils.createUsbDeviceConfig(type, limit));
            return KnoxUtils.whitelistUsbDevices(service.getApplicationContext(), packageName, sdkUsbDeviceConfigs);
        }
        return false;
    }
}
