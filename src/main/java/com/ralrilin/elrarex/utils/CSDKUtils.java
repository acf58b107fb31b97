/*
 * Wraps the vendor CSDKManager and the CsdkSettings adapter behind static helpers for device
 * control: soft and hardware keys, the task bar, boot and shutdown schedules, animations and
 * logos, notification access and OTA auto-update. Most setters act only when isCSDKSupported
 * returns false and isCSDKActivated returns true. Activation runs from activateCSDKIfAvailable to
 * requestCSDKActivation, which fetches the CSDK license secret, activates it and then runs
 * processCSDKFeatures. processCSDKFeatures applies, in order, the auto-update policy, the remote
 * hard-key-reset flag, the entries queued in the "dpcParamPrefs" store and notification-listener
 * access. The static licenseKey field is shared state; only the secrets listener inside
 * isCSDKActivated writes it.
 */
package com.ralrilin.elrarex.utils;

import android.app.csdk.CSDKManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.dpcparams.DpcParams;
import com.ralrilin.elrarex.secrets.SecretType;
import com.ralrilin.elrarex.secrets.api.SecretsSource;
import com.ralrilin.elrarex.secrets.csdk.CsdkSecrets;
import com.ralrilin.elrarex.secrets.SecretsManager.SecretsListener;
import com.ralrilin.elrarex.secrets.SecretsManager;
import com.ralrilin.elrarex.services.EsperNotificationService;
import com.ralrilin.elrarex.utils.csdk.CsdkAdapter;
import com.ralrilin.elrarex.utils.csdk.CsdkSettings;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import remoteconfig.RemoteManager;

/**
 * All members are static, and licenseKey is the only state kept between calls.
 */
public class CSDKUtils {

    /**
     * Receives the outcome of one license-status broadcast handled by
     * registerLicenseStatusReceiver: onSuccess once activation is confirmed, or onFailure with a
     * reason.
     */
    public interface ActivationCallback {
        void onSuccess();

        void onFailure(String message);
    }

    /**
     * Holds the last license key stored by the secrets listener in isCSDKActivated. It starts
     * empty, so activation checks report false until a key has been delivered, and nothing in this
     * class resets it.
     */
    private static String licenseKey = "";

    /**
     * Brings the system's notification-listener grant for EsperNotificationService in line with a
     * remote boolean flag that defaults to false. It acts only on Android 13 or later, with CSDK
     * usable and activated.
     */
    public static void setNotificationListenerAccess(Context context) {
        String TAG = "CSDKUtils";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Logger.error(TAG,
                    "setCSDKNotificationListenerAccess: This function is only supported on Android 13 and above");
            return;
        }
        // isCSDKSupported returns true when its probe call throws, so this returns early when the
        // CSDK is unavailable or the license is not active.
        if (isCSDKSupported(context) || !isCSDKActivated(context)) {
            Logger.error(TAG, "setNimbusNotificationListenerService: CSDK not supported or activated on this device");
            return;
        }
        boolean enableNotificationListenerAccess = RemoteManager.getInstance(context).getBoolean(
                "esper.dpc.enableNotificationListenerService", false);
        String permissionStatus = enableNotificationListenerAccess ? "enabled" : "disabled";

        // The grant is changed only when the desired state differs from the current one. For
        // example, if the flag is true and the listener is already enabled, the method only logs.
        if (enableNotificationListenerAccess == UtilityKt.isNotificationListenerEnabled(context)) {
            Logger.debug(TAG, "setNimbusNotificationListenerService: notification access permission already " +
                            permissionStatus + " for nimbus notification service");
        } else {
            // enableNotificationAccess repeats the CSDK gate and returns false on any caught
            // failure; no rebind is requested in that case.
            if (enableNotificationAccess(context,
                    context.getPackageName(),
                    EsperNotificationService.class.getCanonicalName(),
                    enableNotificationListenerAccess)) {
                Logger.debug(TAG,
                        "setNimbusNotificationListenerService: success -> notification access permission: " +
                                permissionStatus);
                // After a successful change in either direction, the system is asked to rebind
                // the listener; once connected, it hands the active notifications to
                // processNotifications itself (onListenerConnected).
                NotificationListenerService.requestRebind(new ComponentName(context, EsperNotificationService.class));
            }
        }
    }

    /**
     * Applies the hard-key factory-reset setting, then reads it back. It returns true only if the
     * read-back matches the request: allow true needs the setting enabled, allow false needs it
     * disabled. If CSDK is unavailable or inactive, it returns false.
     */
    public static boolean setHardKeyReset(Context context, Boolean allow) {
        String TAG = "CSDKUtils";
        // returns true on success, else false
        if (!isCSDKSupported(context)) {
            if (isCSDKActivated(context)) {
                Logger.info(TAG, "setHardKeyReset: processing Hard Key Reset | enabled = " + allow);

                // The setter's own outcome is not inspected; success is judged only by the
                // read-back below.
                getCsdkProvider().setHardKeyResetEnabled(context, allow);

                // Validate
                boolean isHardKeyResetEnabled = isHardKeyResetEnabled(context);
                Logger.debug(TAG, "setHardKeyReset: isHardKeyResetEnabled = " + isHardKeyResetEnabled);

                if(allow){
                    return isHardKeyResetEnabled;
                }else{
                    return !isHardKeyResetEnabled;
                }
            } else {
                LoggerKt.logFailure("setHardKeyReset: CSDK not activated on this device", FailureEvents.unsupportedOperationFailure("CSDKUtils", "Utility", "CSDKUtils"));
            }
        }
        return false;
    }

    // returns true on success, else false
    public static boolean setShutdownAnimation(Context context, String animationPath) {
        String TAG = "CSDKUtils";

        // Uses the same gate as the other setters: the probe must succeed and the license must be
        // active. The adapter's result is passed straight through.
        if (!isCSDKSupported(context) && isCSDKActivated(context)) {
            boolean result = getCsdkProvider().setShutdownAnimation(context, animationPath);
            Logger.debug(TAG, "setShutdownAnimation: result: " + result);
            return result;

        } else {
            Logger.error(TAG, "setShutdownAnimation: CSDK not supported or activated on this device");
        }
        return false;
    }

    /**
     * Starts activation only when the CSDK probe succeeds and the license is not yet active;
     * otherwise it only logs.
     */
    public static void activateCSDKIfAvailable(Context context){
        String TAG = "CSDKUtils";

        if(!isCSDKSupported(context)){
            Logger.info(TAG, "activateCSDKIfAvailable: CSDK support detected, checking activation");

            if(!isCSDKActivated(context)){
                Logger.info(TAG, "activateCSDKIfAvailable: Requesting CSDK activation");

                // When kiosk policy hides the back button, queues HIDE_SOFT_KEYS = "BACK" in
                // dpcParamPrefs. processDpcParamPrefs, reached through processCSDKFeatures after
                // activation, then hides the back soft key.
                if(PolicyUtils.isBackButtonHiddenInKiosk(context)){
                    Log.d(TAG, "activateCSDKIfAvailable: marking preference to disable back soft key post activation");

                    PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE)
                            .edit().putString(String.valueOf(DpcParam.HIDE_SOFT_KEYS), "BACK");
                }

                // Activating the key and applying features both happen in the secrets listener
                // inside requestCSDKActivation.
                requestCSDKActivation(context);
            }else{
                Logger.info(TAG, "activateCSDKIfAvailable: CSDK already activated");
            }
        }else{
            Logger.info(TAG, "CSDK not supported");
        }
    }

    /**
     * Disallowing takes control of the power key. Allowing calls releaseKeyControl, which takes no
     * key code.
     */
    public static boolean allowPowerOff(Context context, boolean allow) {
        return allowHardwareKeys(context, allow, KeyEvent.KEYCODE_POWER);
    }


    // allowing releases the key control, disallowing requests control of the key
    private static boolean allowHardwareKeys(Context context,  boolean allow, Integer keyCode) {
        // Returns false when CSDK is unavailable or not activated. Only the not-activated case is
        // reported as a failure event; the unavailable case returns silently.
        if(!isCSDKSupported(context)){
            if (isCSDKActivated(context)) {
                if (allow) {
                    return releaseKeyControl(context);
                }
                return requestKeyControl(context, keyCode);
            }else {
                LoggerKt.logFailure("allowHardwareKeys: CSDK not activated on this device", FailureEvents.unsupportedOperationFailure("CSDKUtils", "Utility", "CSDKUtils"));
            }
        }
        return false;
    }



    /**
     * Builds a new CsdkAdapter on every call; no adapter instance is kept between calls.
     */
    public static CsdkSettings getCsdkProvider() {
        return new CsdkAdapter();
    }

    /**
     * Grants or revokes notification-listener access for the component packageName/className
     * through CSDKManager. It returns true only if the call completes without throwing. Any
     * Throwable is caught and yields false, but only non-Error throwables are logged.
     */
    public static boolean enableNotificationAccess(Context context, String packageName, String className, boolean enable) {
        String TAG = "CSDKUtils";

        // returns true on success, else false
        if (!isCSDKSupported(context) && isCSDKActivated(context)) {
            Logger.debug(TAG, "enableNotificationAccess: enabling/disabling notifications access");
            try {
                CSDKManager csdkManager = new CSDKManager(context);
                ComponentName componentName = new ComponentName(packageName, className);
                csdkManager.enableNotificationAccess(componentName, enable);
                return true;
            } catch (Throwable t) {
                if (!(t instanceof Error)) {
                    Logger.errorWithThrowable(TAG, "enableNotificationAccess: csdkManager.enableNotificationAccess failure:", t);
                }
            }
        } else {
            Logger.error(TAG, "enableNotificationAccess: CSDK not supported or activated on this device");
        }
        return false;
    }

    /**
     * Programs a boot time through CSDKManager.setBootTime from intParams[0..2] (hour, minutes and
     * days of week, as scheduledShutDownOrBootUp logs them) and longParam. A null context, a null
     * element in intParams or a null longParam each logs and returns false before CSDKManager is
     * created. Only Exceptions are caught.
     */
    public static boolean executeScheduledBootUp(Context context, boolean enabled,
                                                 Integer[] intParams, Long longParam) {
        String TAG = "CSDKUtils";

        if (context == null) {
            Logger.error(TAG, "executeScheduledBootUp: Function failed since context is null");
            return false;
        }
        // Elements are checked before indexing, because unboxing a null Integer for setBootTime
        // would throw.
        for (Integer i : intParams) {
            if (i == null) {
                Logger.error(TAG, "executeScheduledBootUp: Function failed since element inside intParam is null");
                return false;
            }
        }
        if (longParam == null) {
            Logger.error(TAG, "executeScheduledBootUp: Function failed since longParam is null");
            return false;
        }

        try {
            CSDKManager csdkManager = new CSDKManager(context);
            // intParams must have at least three elements, since indices 0 to 2 are read.
            csdkManager.setBootTime(enabled,intParams[0],intParams[1],intParams[2],longParam);
            Logger.debug(TAG, "executeScheduledBootUp: csdkManager.setBootTime execution is " +
                    "successful");
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "executeScheduledBootUp: Exception occurred while " +
                    "executing csdkManager.setBootTime function", e);
        }
        return false;
    }

    /**
     * Uses the same validation and error handling as executeScheduledBootUp, but calls
     * setShutDownTime.
     */
    public static boolean executeScheduledShutDown(Context context, boolean enabled,
                                                   Integer[] intParams, Long longParam) {
        String TAG = "CSDKUtils";

        if (context == null) {
            Logger.error(TAG, "executeScheduledShutDown: Function failed since context is null");
            return false;
        }
        for (Integer i : intParams) {
            if (i == null) {
                Logger.error(TAG, "executeScheduledShutDown: Function failed since element inside " +
                        "intParam is null");
                return false;
            }
        }
        if (longParam == null) {
            Logger.error(TAG, "executeScheduledShutDown: Function failed since longParam is null");
            return false;
        }

        try {
            CSDKManager csdkManager = new CSDKManager(context);
            csdkManager.setShutDownTime(enabled,intParams[0],intParams[1],intParams[2],longParam);
            Logger.debug(TAG, "executeScheduledShutDown: csdkManager.setShutDownTime execution is " +
                    "successful");
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "executeScheduledShutDown: Exception occurred while " +
                    "executing csdkManager.setShutDownTime function", e);
        }
        return false;
    }

    /**
     * Hides or shows one soft key chosen by key: "RECENT" maps to the menu soft key, "HOME" to
     * home and "BACK" to back. Any other key leaves result false, as does an unusable or inactive
     * CSDK. key must be non-null, because a String switch on null throws NullPointerException.
     */
    public static boolean hideSoftKey(Context context, String key, boolean hide) {
        String TAG = "CSDKUtils";
        boolean result = false;

        if (!isCSDKSupported(context) && isCSDKActivated(context)) {
            CSDKManager csdkManager = new CSDKManager(context);
            // App-ops permissions are switched on before the soft-key calls, as in the key-control
            // and power-off helpers.
            csdkManager.setAppOpsPermissions(true);
            switch (key) {
                case "RECENT":
                    Logger.info(TAG, "hideSoftKey: hideMenuSoftKey -> processing Hide Menu Soft Key with value: " + hide);

                    result = csdkManager.hideMenuSoftKey(hide);

                    Logger.info(TAG, "hideSoftKey: hideMenuSoftKey: result: " + result);
                    break;
                case "HOME":
                    Logger.info(TAG, "hideSoftKey: hideHomeSoftKey -> processing hide home soft menu key with value: " + hide);

                    result = csdkManager.hideHomeSoftKey(hide);

                    Logger.info(TAG, "hideSoftKey: hideHomeSoftKey: result: " + result);
                    break;
                case "BACK":
                    Logger.info(TAG, "hideSoftKey: hideBackSoftKey -> processing Hide Back Soft Key with value: " + hide);

                    result = csdkManager.hideBackSoftKey(hide);

                    Logger.info(TAG, "hideSoftKey: hideBackSoftKey: result: " + result);
                    break;
            }

        } else {
            LoggerKt.logFailure("hideSoftKey: CSDK not supported or activated on this device", FailureEvents.unsupportedOperationFailure("CSDKUtils", "Utility", "CSDKUtils"));
        }

        return result;
    }

    /**
     * Returns true when hideTaskBar completes without throwing. Failures other than Error are
     * reported as system-access failures; any caught failure returns false.
     */
    public static boolean hideTaskBar(Context context, boolean shouldHide) {
        String TAG = "CSDKUtils";
        if (!isCSDKSupported(context) && isCSDKActivated(context)) {
            try {
                CSDKManager csdkManager = new CSDKManager(context);
                csdkManager.hideTaskBar(shouldHide);
                return true;
            } catch (Throwable t) {
                if (!(t instanceof Error)) {
                    LoggerKt.logFailureThrowable("hideTaskBar: csdkManager.hideTaskBar failure:", t, FailureEvents.systemAccessFailure(TAG, "Utility", "CSDKUtils"));
                }
            }
        } else {
            LoggerKt.logFailure("hideTaskBar: CSDK not supported or activated on this device", FailureEvents.unsupportedOperationFailure("CSDKUtils", "Utility", "CSDKUtils"));
        }
        return false;
    }

    /**
     * Whether the hideSoftKeys parameter names the back key.
     */
    public static boolean isBackKeyConfigured(Context context) {
        // This is a substring test, so any stored value containing BACK, such as "HOME,BACK",
        // counts. A missing parameter gives false.
        String keys = DpcParams.getParam(context, DpcParam.HIDE_SOFT_KEYS);
        return keys != null && keys.contains("BACK");
    }

    /**
     * Reads the current boot-on-charger setting from the adapter with no CSDK gate.
     * setBootDeviceOnChargerDisabled uses it to check its own write.
     */
    public static boolean isBootOnChargerDisabled(Context context) {
        return getCsdkProvider().isBootDeviceOnChargerDisabled(context);
    }

    /**
     * Returns true only when four things hold: the CSDK probe succeeds, the CSDK secret is ready,
     * a license key is stored in licenseKey, and CSDKManager reports that key enabled. The key is
     * read from the shared field right after getSecrets is called, so a key is seen only if
     * onSuccess has already run, in this call or an earlier one.
     */
    public static boolean isCSDKActivated(Context context) {
        String TAG = "CSDKUtils";

        if (!isCSDKSupported(context)) {
            // Secrets that are not ready give false without any request being made.
            if (SecretsManager.Companion.getInstance(context).isSecretsReady(SecretType.CSDK)) {
                SecretsManager.Companion.getInstance(context).getSecrets(SecretType.CSDK, new SecretsListener() {
                    @Override
                    public void onFailure(String error) {
                        LoggerKt.logFailure("isCSDKActivated: Secrets onFailure," + " reason: " + error, FailureEvents.networkCallExecutionFailure("CSDKUtils", "Utility", "CSDKUtils"));
                    }

                    @Override
                    public void onSuccess(SecretsSource secrets) {
                        Logger.debug(TAG, "isCSDKActivated: Secrets onSuccess");
                        // The cast relies on the CSDK secret type delivering a CsdkSecrets
                        // instance.
                        CsdkSecrets csdkSecrets = (CsdkSecrets) secrets;
                        licenseKey = csdkSecrets.getLicenseKey();
                    }
                });

                // An empty or null key returns false without creating a CSDKManager.
                if (TextUtils.isEmpty(licenseKey)) {
                    return false;
                } else {
                    CSDKManager manager = new CSDKManager(context);
                    return manager.isLicenseKeyEnabled(licenseKey);
                }
            }
        }
        return false;
    }

    /**
     * Probes the adapter with isLicenseKeyEnabled(context, null) and discards the answer. It
     * returns false when the call completes and true when it throws, so callers treat false as
     * "CSDK present". Errors also yield true but are not logged.
     */
    public static boolean isCSDKSupported(Context context) {
        String TAG = "CSDKUtils";
        try {
            getCsdkProvider().isLicenseKeyEnabled(context, null);
            return false;
        } catch (Throwable t) {
            if (!(t instanceof Error)) {
                LoggerKt.logFailureThrowable("isCSDKSupported: CSDK failure:", t, FailureEvents.systemAccessFailure(TAG, "Utility", "CSDKUtils"));
            }
        }
        return true;
    }

    /**
     * This read has no CSDK gate; setHardKeyReset uses it to confirm its write.
     */
    public static boolean isHardKeyResetEnabled(Context context) {
        return getCsdkProvider().isHardKeyResetEnabled(context);
    }

    /**
     * Powers the device off through CSDKManager and returns its result, or returns false when CSDK
     * is unavailable or inactive.
     */
    public static boolean shutdownDevice(Context context) {
        if (!isCSDKSupported(context) && isCSDKActivated(context)) {
            CSDKManager csdkManager = new CSDKManager(context);
            csdkManager.setAppOpsPermissions(true);
            return csdkManager.shutdownDevice();
        } else {
            LoggerKt.logFailure("hideSoftKey: CSDK not supported or activated on this device", FailureEvents.unsupportedOperationFailure("CSDKUtils", "Utility", "CSDKUtils"));
        }
        return false;
    }

    /**
     * Applies CSDK-dependent settings. It returns without doing anything when CSDK is unavailable
     * or inactive. Otherwise it sets system auto-update from the OTA policy, then applies the
     * hard-key-reset flag, the queued dpcParamPrefs entries and notification-listener access, in
     * that order.
     */
    public static void processCSDKFeatures(Context context) {
        String TAG = "CSDKUtils";
        Logger.debug(TAG, "processCSDKFeatures: called");

        if(isCSDKSupported(context)){
            Logger.debug(TAG, "processCSDKFeatures: CSDK not supported, returning...");
            return;
        }
        if(isCSDKActivated(context)) {
            CSDKManager csdkManager = new CSDKManager(context);
            csdkManager.setAppOpsPermissions(true);

            // A disabled OTA install policy turns system auto-update off; otherwise it is turned
            // on. Either way the device state is set explicitly on every run.
            boolean autoUpdateDisabled = PolicyUtils.isOtaInstallDisabled(context);
            Logger.info(TAG, "processCSDKFeatures: needsOtaDisabled = " + autoUpdateDisabled);

            if (autoUpdateDisabled) {
                Logger.debug(TAG, "processCSDKFeatures: disabling system auto update");
                csdkManager.enableSystemAutoUpdate(false);
            } else {
                Logger.debug(TAG, "processCSDKFeatures: enabling system auto update");
                csdkManager.enableSystemAutoUpdate(true);
            }
        }else{
            LoggerKt.logFailure("processCSDKFeatures: CSDK not activated on this device", FailureEvents.unsupportedOperationFailure("CSDKUtils", "Utility", "CSDKUtils"));
            return;
        }

        // These three steps run only after the activation check above has passed.
        setHardKeyResetFromPref(context);
        processDpcParamPrefs(context);
        setNotificationListenerAccess(context);
    }

    /**
     * Applies parameters queued in the "dpcParamPrefs" store. ALLOW_POWER_OFF,
     * BOOT_DEVICE_ON_CHARGER_DISABLED and HIDE_SOFT_KEYS are each removed only after they were
     * applied successfully. A failed entry therefore stays queued and is tried again on the next
     * processCSDKFeatures run. POWER_OFF is handled last.
     */
    public static void processDpcParamPrefs(Context context){
        String TAG = "CSDKUtils";

        // Process Parameters
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE);

        // Allow Power Off
        String param = String.valueOf(DpcParam.ALLOW_POWER_OFF);
        // allowPowerOff returns false when CSDK is unusable, which keeps the entry queued.
        if(prefs.contains(param)){
            // Process
            boolean status = allowPowerOff(context, prefs.getBoolean(param));

            // Remove
            if(status){
                prefs.edit().remove(param);
            }

            Logger.info(TAG, "processDpcParamPrefs: CSDKUtils AllowPowerOff Result: " + status);
        }

        // Boot Device On Charger Disabled
        param = String.valueOf(DpcParam.BOOT_DEVICE_ON_CHARGER_DISABLED);
        if(prefs.contains(param)){
            // Process
            boolean status = setBootDeviceOnChargerDisabled(context, prefs.getBoolean(param));

            // Remove
            if(status){
                prefs.edit().remove(param);
            }

            Logger.info(TAG, "processDpcParamPrefs: CSDKUtils SetBootDeviceOnChargerDisabled Result: " + status);
        }

        // Hide Soft Keys
        param = String.valueOf(DpcParam.HIDE_SOFT_KEYS);
        if(prefs.contains(param)){
            // Process
            String hideSoftKey = prefs.getString(param);
            // status starts true, so a value that names none of the three keys counts as done and
            // is removed.
            boolean status = true;

            // Matching is by substring, so the order and separators in the stored value do not
            // matter.
            if(hideSoftKey.contains("RECENT")){
                status = hideSoftKey(context, "RECENT", true);
                Logger.info(TAG, "processDpcParamPrefs: CSDKUtils hideMenuSoftKey Result: " + status);
            }

            if(hideSoftKey.contains("HOME")){
                // The AND short-circuits: once an earlier key fails, later keys are not tried. For
                // example, with "RECENT,HOME,BACK" and RECENT failing, status becomes false, HOME
                // and BACK are skipped, and the entry is kept.
                status = status && hideSoftKey(context, "HOME", true);
                Logger.info(TAG, "processDpcParamPrefs: CSDKUtils hideHomeSoftKey Result: " + status);
            }

            if(hideSoftKey.contains("BACK")){
                status = status && hideSoftKey(context, "BACK", true);
                Logger.info(TAG, "processDpcParamPrefs: CSDKUtils hideBackSoftKey Result: " + status);
            }

            // Remove
            if(status){
                prefs.edit().remove(param);
            }
        }

        // Power Off
        param = String.valueOf(DpcParam.POWER_OFF);
        // POWER_OFF is removed before it is acted on, whatever shutdownDevice returns, so a stored
        // power-off is attempted at most once.
        if(prefs.contains(param)){
            Logger.info(TAG, "processDpcParamPrefs: Processing CSDKUtils powerOff");

            // Process
            boolean powerOff = prefs.getBoolean(param);

            // Remove
            prefs.edit().remove(param);

            if(powerOff){
                shutdownDevice(context);
            }
        }
    }

    /**
     * Releases key control without a key code; this is the allow case of allowHardwareKeys.
     */
    private static boolean releaseKeyControl(Context context) {
        CSDKManager csdkManager = new CSDKManager(context);
        csdkManager.setAppOpsPermissions(true);
        return csdkManager.releaseKeyControl();
    }

    /**
     * Registers a one-shot receiver for the license-status broadcast and reports the outcome to
     * activationCallback. Because it is registered without a handler, onReceive runs on the app's
     * main thread.
     */
    public static void registerLicenseStatusReceiver(Context context, ActivationCallback activationCallback) {
        String TAG = "CSDKUtils";

        BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent or null action returns before the receiver unregisters itself, so
                // it keeps listening. Every other broadcast, success or failure, ends by
                // unregistering.
                if (intent == null) {
                    Logger.error(TAG, "onReceiveIntent: no intent available");
                    return;
                }
                String action = intent.getAction();

                if (action == null) {
                    Logger.error(TAG, "onReceiveIntent: invalid action");
                    return;
                }
                if ("lenovo.csdk.intent.action.LICENSE_STATUS".equals(action)) {

                    // A missing error_code extra defaults to -1 and is treated as a failure; only
                    // 0 means the license was activated.
                    int errorCode = intent.getIntExtra("error_code", -1);
                    String errorDescription = intent.getStringExtra("error_desc");
                    if (errorCode == 0) {
                        Logger.info(TAG, "onReceiveIntent: " + errorDescription);


                            // Sleep for 10 seconds after activation
                            try {
                                // Blocks the receiving thread for 10 seconds (10 * 1000 ms) before
                                // re-checking activation through isCSDKActivated. An interrupt is
                                // only logged, and the check still runs.
                                Thread.sleep(10 * 1000);
                            } catch (InterruptedException e) {
                                Logger.errorWithThrowable(TAG, "onReceiveIntent: Sleep Failed", e);
                            }

                            if (CSDKUtils.isCSDKActivated(context)) {
                                activationCallback.onSuccess();
                            } else {
                                activationCallback.onFailure("SDK not activated");
                            }
                    } else {
                        Logger.error(TAG, "onReceiveIntent: CSDK failed to activate not processing command : " + errorDescription);
                        activationCallback.onFailure("Failed to activate SDK: " + errorDescription);
                    }
                }

                // No need to listen anymore
                context.unregisterReceiver(this);
            }
        };

        context.registerReceiver(mBroadcastReceiver, new IntentFilter("lenovo.csdk.intent.action.LICENSE_STATUS"));
    }

    /**
     * Fetches the CSDK license secret. On success it activates that key, refreshes device details
     * and runs processCSDKFeatures. A secrets failure is only reported, and nothing else happens.
     */
    public static void requestCSDKActivation(Context context) {
        String TAG = "CSDKUtils";
        Logger.debug(TAG, "requestCSDKActivation: called");

        if(isCSDKSupported(context)){
            Logger.debug(TAG, "requestCSDKActivation: CSDK not supported, returning...");
            return;
        }

        SecretsManager.Companion.getInstance(context).getSecrets(SecretType.CSDK, new SecretsListener() {
            @Override
            public void onFailure(String error) {
                LoggerKt.logFailure("requestCSDKActivation: Secrets onFailure," + " reason: " + error, FailureEvents.networkCallExecutionFailure("CSDKUtils", "Utility", "CSDKUtils"));
            }

            @Override
            public void onSuccess(SecretsSource secrets) {
                Logger.debug(TAG, "requestCSDKActivation: SecretsManager -> onSuccess");
                CsdkSecrets csdkSecrets = (CsdkSecrets) secrets;

                // processCSDKFeatures repeats the activation check and does nothing more if the
                // license is not yet reported active.
                new CSDKManager(context).activateLicense(csdkSecrets.getLicenseKey());
                DpcUtils.updateDeviceDetails(context);
                processCSDKFeatures(context);
            }
        });
    }

    /**
     * Takes control of the given hardware key; allowHardwareKeys passes KEYCODE_POWER through
     * allowPowerOff.
     */
    private static boolean requestKeyControl(Context context, Integer keyCode) {
        CSDKManager csdkManager = new CSDKManager(context);
        csdkManager.setAppOpsPermissions(true);
        return csdkManager.requestKeyControl(keyCode);
    }

    /**
     * Parses a schedule command and passes it to executeScheduledBootUp or
     * executeScheduledShutDown, chosen by operation. commandValue is either four comma-separated
     * fields, which enable the schedule, or a single "false" in any case, which disables it. A
     * null context, empty arguments, a wrong field count, unparsable fields or an unusable CSDK
     * all return false.
     */
    public static boolean scheduledShutDownOrBootUp(Context context, String commandValue,
                                                    String operation) {
        String TAG = "CSDKUtils";

        if (context == null || TextUtils.isEmpty(commandValue) || TextUtils.isEmpty(operation)) {
            String errorMessage =
                    "scheduledShutDownOrBootUp: context null status = " + (context == null) +
                            " | params = " + commandValue +
                            " | operation = " + operation;
            Logger.error(TAG, errorMessage);
            return false;
        } 
        // An unrecognised operation is only logged here. Processing continues and ends at the
        // final return false, because neither dispatch branch matches.
        if (!(
            (   operation.equals("lenovoBootUp"))
                ||  (operation.equals("lenovoShutDown")) ) ) {
                Logger.error(TAG, "scheduledShutDownOrBootUp: operation = " + operation + " | " +
                    "Function failed due to invalid operation value");
            }

        if (!isCSDKSupported(context) && isCSDKActivated(context)) {
            // String.split drops trailing empty fields, so "8,30,1," yields three fields and is
            // rejected below.
            String[] dataInString = commandValue.split(",");
            Integer[] intParams ;
            Long longParam;
            boolean enabled;

            Logger.debug(TAG, "scheduledShutDownOrBootUp: Number of parameters in value string " +
                    "= " + dataInString.length);

            if(!(dataInString.length == 4 || dataInString.length == 1)){
                Logger.error(TAG, "scheduledShutDownOrBootUp: Wrong number of parameters passed\n" +
                        "Number of parameters passed must be four or one");
                return false;
            }

            // For example, "8,30,1,60" gives hour 8, minutes 30, days of week 1 and duration 60,
            // and enables the schedule. Either parser returning null fails the call.
            if(dataInString.length == 4){
                intParams = CommonsUtils.parseIntArray(dataInString, 0, 2);
                longParam = ExtensionsKt.toLongOrNull(dataInString[3]);

                if(intParams == null || longParam == null){
                    Logger.error(TAG, "scheduledShutDownOrBootUp: Failed due to incorrect type of " +
                            "parameters passed");
                    return false;
                }
                enabled = true;

                Logger.debug(TAG, "scheduledShutDownOrBootUp: Enabled = " + enabled + " | " +
                        "Parameters are => Hour = " + intParams[0] + " | Minutes = " + intParams[1]
                        + " | Days of week = " + intParams[2] + " | Duration = " + longParam);
            }else{
                Logger.debug(TAG, "scheduledShutDownOrBootUp: Parameters are => Enabled = " +
                        dataInString[0]);

                // With one field, only "false" is accepted, in any case such as "FALSE". "true"
                // alone is rejected, because enabling needs all four fields.
                if(!dataInString[0].equalsIgnoreCase("false")){
                    Logger.error(TAG, "scheduledShutDownOrBootUp: Failed due to Enabled parameter " +
                            "not set as false");
                    return false;
                }

                // Disabling passes zeros, so the executors' null checks pass.
                intParams = new Integer[]{0, 0, 0};
                longParam = 0L;
                enabled = false;
            }

            if(operation.equals("lenovoBootUp")){
                return executeScheduledBootUp(context, enabled, intParams, longParam);
            } else if (operation.equals("lenovoShutDown")) {
                return executeScheduledShutDown(context, enabled, intParams, longParam);
            }
        } else {
            LoggerKt.logFailure("scheduledShutDownOrBootUp: CSDK not supported or activated on this device", FailureEvents.unsupportedOperationFailure("CSDKUtils", "Utility", "CSDKUtils"));
        }
        return false;
    }

    /**
     * Sets the boot animation from path through the adapter and returns its result, or false when
     * CSDK is unusable or inactive.
     */
    public static boolean setBootAnimation(Context context, String path) {
        String TAG = "CSDKUtils";

        // returns true on success, else false
        if (!isCSDKSupported(context) && isCSDKActivated(context)) {
            boolean result = getCsdkProvider().setBootAnimation(context, path);
            Logger.debug(TAG, "setBootAnimation: result: " + result);
            return result;

        } else {
            Logger.error(TAG, "setBootAnimation: CSDK not supported or activated on this device");
        }
        return false;
    }

    // returns true on success, else false
    public static boolean setBootDeviceOnChargerDisabled(Context context, Boolean disable) {
        String TAG = "CSDKUtils";

        if (isCSDKSupported(context)) {
            return false;
        }

        if(isCSDKActivated(context)){
            Logger.info(TAG, "setBootDeviceOnChargerDisabled: processing Boot Device on Charger");

            getCsdkProvider().setBootDeviceOnChargerDisabled(context, disable);

            // Validate
            boolean isBootOnChargerDisabled = isBootOnChargerDisabled(context);

            return disable == isBootOnChargerDisabled;
        }else{
            LoggerKt.logFailure("setBootDeviceOnChargerDisabled: CSDK not activated on this device", FailureEvents.unsupportedOperationFailure("CSDKUtils", "Utility", "CSDKUtils"));
        }

        return false;
    }

    // returns true on success, else false
    public static boolean setBootLogo(Context context, String bootLogoPath) {
        String TAG = "CSDKUtils";

        // Uses the same gate as the animation setters, and passes the adapter's result through.
        if (!isCSDKSupported(context) && isCSDKActivated(context)) {
            boolean result = getCsdkProvider().setBootLogo(context, bootLogoPath);
            Logger.debug(TAG, "setBootLogo: result:" + result);
            return result;
        } else {
            Logger.error(TAG, "setBootLogo: CSDK not supported or activated on this device");
        }
        return false;
    }

    /**
     * Takes the desired state from a remote flag that defaults to allowing the reset, not from
     * local preferences. setHardKeyReset's result is discarded.
     */
    public static void setHardKeyResetFromPref(Context context) {
        boolean allow = RemoteManager.getInstance(context).getBoolean("esper.dpc.android.settings.csdkAllowHardKeyFactoryReset", true);
        setHardKeyReset(context, allow);
    }
}
