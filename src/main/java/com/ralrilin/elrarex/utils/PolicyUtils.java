/*
 * Static helpers that resolve device policy values and manage the kiosk app. Many getters read a
 * value in a fixed order: a BlueprintRepository entry when one exists, then the policy JSON saved
 * in localPolicyPrefs, then the device policy of the current template from TemplateUtils, then a
 * hard-coded default. Kiosk state lives in the ApplicationInfoDaoWrapper database and several
 * preference files. Setting or clearing it marks the affected rows through setSyncPending, flags
 * kiosk info as unsynced, adjusts the back soft key and a secure setting, and publishes a
 * KioskModeChanged event. applyPolicy drives a PolicyUpdateTask and reports start, success or
 * failure as local broadcasts and command statuses.
 */
package com.ralrilin.elrarex.utils;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.elrarex.knox.KnoxUtils;
import com.ralrilin.devicesettings.BlueprintRepository;
import com.ralrilin.observer.EventBus;
import com.ralrilin.packagesync.PackageSyncManager;
import com.ralrilin.packagesync.SyncCallback;
import com.ralrilin.selvarex_monitoring.MonitoringManager;
import com.ralrilin.elrarex.constants.PolicyConstants;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.events.KioskModeChangedEventHandler;
import com.ralrilin.elrarex.featureflags.FeatureFlagsManager;
import com.ralrilin.elrarex.manager.SupervisorManager;
import com.ralrilin.elrarex.tasks.PolicyUpdateTask;
import com.ralrilin.elrarex.models.device_template.AccountsRestrictions;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.DevicePolicy;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.models.device_template.Template;
import com.ralrilin.elrarex.models.device_template.blueprint.DeviceUpdatePolicy;
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy;
import com.ralrilin.elrarex.models.device_template.blueprint.SecurityPolicy;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;
import remoteconfig.RemoteManager;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and there are no instances; the only in-memory shared state is kioskLock,
 * and all other state sits in preferences, the app database or remote services.
 */
public class PolicyUtils {

    private static final String TAG = "PolicyUtils";

    /**
     * A lock token to use for preventing logical overlaps.
     */
    private static final Object kioskLock = new Object();

    /**
     * Is there an exemption to the policy for the given package?
     *
     * @param packageName
     * @return true: the package is exempt; false: no exemption.
     */
    public static boolean isExemptFromPolicy(Context context, String packageName) {

        // The manager can be null when the device policy service is unavailable. Then no package
        // is exempt, not even com.android.settings or com.android.vending, because this return
        // comes before those checks.
        DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (dpm == null) {
            return false;
        }

        // Starts as exempt and can only be cleared by the two checks below. Example:
        // com.example.app with PASSWORD_QUALITY_NUMERIC set and an insufficient active password
        // yields false. With no password policy, on API 23 or later and Settings.System.canWrite
        // true, it yields true.
        boolean check = true;

        // Exempt the built in applications.
        if (packageName.equals("com.android.settings") &&
                isAndroidSettingsVisible(context)) {
            // com.android.settings is exempt only while isAndroidSettingsVisible is true. When
            // settings are hidden it does not return false here but falls through to the same
            // checks as any other package.
            return true;
        } else if (packageName.equals("com.android.vending")) {
            // com.android.vending is exempt unconditionally, before any password or write check.
            return true;
        }

        // No exemption when a password policy is set and the active password is not sufficient.
        if ((isPasswordPolicySet(context)) && !dpm.isActivePasswordSufficient()) {
            check = false;
        }

        // No exemption when settings cannot be written and the supervisor package is not whitelisted.
        if (check && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Settings.System.canWrite exists from API 23, hence the version guard; below that,
            // the result rests on the password check alone. Both conditions must hold to deny, so
            // either a write grant or a whitelisted supervisor package keeps the exemption.
            if (!Settings.System.canWrite(context) &&
                    !DpcUtils.isPackageWhitelisted(CommonsUtils.getOculusSupervisorPackage(), context)) {
                check = false;
            }
        }

        return check;
    }

    public static Integer getMaxAccounts(Context context) {

        // A max_account entry in the blueprint wins over any policy value, including zero.
        Integer maxAccounts = BlueprintRepository.getInstance(context).getIntByName("max_account");

        if (maxAccounts != null) {
            return maxAccounts;
        }

        AccountsRestrictions accountsRestrictions = getAccountsRestrictions(context);
        // Example: no blueprint entry and neither a local nor a template policy gives -1.
        return accountsRestrictions == null ? -1 : accountsRestrictions.getMaxAccounts();
    }

    /**
     * Applies the given policy and broadcasts its progress and result.
     *
     * @param packageName
     */
    public static void applyPolicy(final Context context, final String packageName, final long commandId) {

        Logger.debug(TAG, "applyPolicy");

        // The device identifier is updated with the package on every call, before any policy is
        // read.
        MonitoringManager.updateDeviceIdentifier(context, packageName);

                // The auth bundle is built from the authPrefs preferences and handed to the task
                // as its restrictions.
                Bundle restrictions = DpcUtils.buildAuthBundle(PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE));

                // Get Policies
                DevicePolicy devicePolicy = getLocalDevicePolicy(context);

                // The saved local policy comes first and the template policy is the fallback, the
                // same order most getters below use.
                if (devicePolicy == null) {
                    devicePolicy = getTemplateDevicePolicy(context);
                }

                // try to retrieve the currents setting of camera-disabled
                boolean isCameraDisabled = false;

                if (devicePolicy != null) {
                    isCameraDisabled = Boolean.TRUE.equals(devicePolicy.getCameraDisabled());
                }

                // A final copy is needed because isCameraDisabled is reassigned above and so
                // cannot be captured by the callback lambda. It holds the camera state from before
                // the task runs, for comparison once the task succeeds.
                final boolean beforeApplyCameraDisabledValue = isCameraDisabled;

                // inform that policy change has started with the Dpc-Event-Status
                Intent statusChange = new Intent(CommonConstants.DpcEvent.POLICY_CHANGE_STARTED.name());
                // POLICY_CHANGE_STARTED goes out before the task runs, so listeners see a start
                // before any success or failure broadcast.
                LocalBroadcastManager.getInstance(context).sendBroadcast(statusChange);

                // The callback reports each outcome two ways: a command status for commandId via
                // CommandStatusUtils, and a DpcEvent local broadcast. The failure reason is passed
                // on; success sends null as the reason.
                PolicyUpdateTask policyUpdateTask = new PolicyUpdateTask(context, packageName, restrictions, (succeed, reason) -> {

                        if (succeed) {
                            Logger.debug(TAG, "applyPolicy: succeed");

                            CommandStatusUtils.broadcastCommandStatus(context, commandId, true, null);
                            Intent intent = new Intent(CommonConstants.DpcEvent.POLICY_CHANGE_SUCCEED.name());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            Logger.debug(TAG, "Update feature flags, new policy is applied");

                            // Feature flags are pushed to the cloud only after a successful apply.
                            FeatureFlagsManager.Companion.getInstance(context).updateFeatureFlagsToCloud();

                            // The policy is re-read after the task so the comparison sees the
                            // newly saved value. Example: camera disabled before, and the new flag
                            // false or null, triggers a full package sync. Disabled before and
                            // still true, not disabled before, or no local policy afterwards,
                            // triggers nothing.
                            DevicePolicy currDevicePolicy = PolicyUtils.getLocalDevicePolicy(context);
                            if (beforeApplyCameraDisabledValue && currDevicePolicy != null && !Boolean.TRUE.equals(currDevicePolicy.getCameraDisabled())) {
                                PackageSyncManager.getInstance().syncAllAsync(new SyncCallback.DefaultSyncCallback() {
                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        Logger.debugWithThrowable(TAG, "applyPolicy: packageSyncAll failed, setting packageSyncAllNeeded to true", throwable);
                                        // A failed sync is not retried here; the flag set through
                                        // DpcBaseUtils records that a full sync is still needed.
                                        DpcBaseUtils.setPackageSyncAllNeeded(context, true);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Logger.debug(TAG, "applyPolicy: packageSyncAll successful");
                                    }
                                });
                            }
                        } else {
                            Logger.debug(TAG, "applyPolicy: failed, reason = " + reason);

                            CommandStatusUtils.broadcastCommandStatus(context, commandId, false, reason);
                            Intent failedStatusChange = new Intent(CommonConstants.DpcEvent.POLICY_CHANGE_FAILED.name());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(failedStatusChange);
                        }
                });

                // run() is called directly, so the task starts on the calling thread; the log
                // below follows its return, and the callback may already have fired by then.
                policyUpdateTask.run();
                Logger.debug(TAG, "applyPolicy: started");
    }

    /**
     * Puts the flag under KIOSK_INFO_SYNC_TO_CLOUD in KIOSK_APP_PREFS through the wrapper's
     * editor. The kiosk set and clear paths pass false after changing the kiosk row.
     */
    public static void setKioskInfoSync(Context context, boolean value) {
        Logger.debug(TAG, "setKioskInfoSync:");
        SharedDataWrapper sharedPreferences = PrefsHelper.getPreferences(context, "KIOSK_APP_PREFS", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("KIOSK_INFO_SYNC_TO_CLOUD", value);
    }

    public static boolean isKioskInfoSynced(Context context) {
        Logger.debug(TAG, "isKioskInfoSynced:");
        SharedDataWrapper sharedPreferences = PrefsHelper.getPreferences(context, "KIOSK_APP_PREFS", Context.MODE_PRIVATE);
        // Defaults to true, so a device that never recorded the flag counts as synced.
        return sharedPreferences.getBooleanOrDefault("KIOSK_INFO_SYNC_TO_CLOUD", true);
    }

    /**
     * Clears the kiosk app and optionally sends the kiosk status to the cloud.
     */
    public static void clearKioskApp(Context context, boolean sendKioskStatusToCloud) {

        // kioskLock serializes this method against setKioskApp, so a clear and a set cannot
        // interleave their database and sync steps. Direct calls to clearKioskAppInDb or
        // setKioskAppInDb do not take the lock.
        synchronized (kioskLock) {
            if (context == null) {
                Logger.debug(TAG, "clearKioskApp: context is null");
                return;
            }

            clearKioskAppInDb(context);

            if (sendKioskStatusToCloud) {
                Logger.debug(TAG, "clearKioskApp: Sending Kiosk Status to cloud....");
                // This runs only after clearKioskAppInDb returns, so rows it passed to
                // setSyncPending are already marked.
                PackageSyncManager.getInstance().syncPendingQuietly();
            }
        }
    }

    /**
     * Sets the kiosk app in the DB and optionally sends the kiosk data to the cloud.
     *
     * @param fullPackageName
     */
    public static void setKioskApp(Context context, String fullPackageName, boolean sendKioskDataToCloud) {

        synchronized (kioskLock) {

            Logger.debug(TAG, "setKioskApp: ");

            // A null context or empty package is rejected before any database work, so no
            // KioskModeChanged event is published.
            if (context == null || TextUtils.isEmpty(fullPackageName)) {
                Logger.debug(TAG, "setKioskApp: context = " + context + ", or package = " + fullPackageName + " is empty or null");
                return;
            }

            setKioskAppInDb(context, fullPackageName);

            // The event is published whenever the input passes the check above, even when
            // setKioskAppInDb returned early because getVersionCode marked no row.
            EventBus.publish("KioskModeChanged", KioskModeChangedEventHandler.KioskModeEventType.KioskModeChanged);

            if (sendKioskDataToCloud) {
                Logger.debug(TAG, "setKioskApp: Sending kiosk Data to cloud...");
                PackageSyncManager.getInstance().syncPendingQuietly();
            }
        }
    }

    public static void setKioskAppInDb(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger.debug(TAG, "setKioskAppInDB: context: " + context + " or packageName: " + packageName + " is null or empty string");
            return;
        }

        ApplicationInfoDaoWrapper dao = ApplicationInfoDaoWrapper.getInstance(context);
        // Read before getVersionCode moves the kiosk flag, because the later getFirstApp call is
        // taken as the new kiosk. Both rows then go to setSyncPending, which skips a null previous
        // row.
        ApplicationInfo previousKioskApp = dao.getFirstApp();
        Logger.debug(TAG, "setKioskAppInDB: Previous Kiosk App: " + previousKioskApp);

        // getVersionCode clears the kiosk flag on every row, then sets it on this package's rows
        // and returns how many it marked; the rest runs only when the package was marked.
        int rowId = dao.getVersionCode(packageName);
        if (rowId > 0) {
            ApplicationInfo currentKioskApp = dao.getFirstApp();

            Logger.debug(TAG, "setKioskAppInDB: trying to mark Sync Pending as TRUE for Previous Kiosk: " + previousKioskApp + " and Current Kiosk: " + currentKioskApp);

            setSyncPending(context, previousKioskApp, currentKioskApp);

            // The environment change and the unsynced flag follow only a successful mark. A
            // package absent from the database leaves the back key, the secure setting and the
            // sync flag as they were.
            setKioskEnvironment(context, packageName);

            setKioskInfoSync(context, false);
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setKioskEnvironment(Context context, String packageName) {
        Logger.debug(TAG, "setKioskEnvironment: Kiosk App Defined in Blueprint :: " + packageName);

        // The local is true when CSDKUtils.isCSDKSupported returns false. hasCsdkKeyPolicy and
        // clearKioskEnvironment use the same negation, so all three agree on when the soft key is
        // handled.
        boolean csdkSupported = !CSDKUtils.isCSDKSupported(context);
        Logger.debug(TAG, "setKioskEnvironment: csdkSupported :: " + csdkSupported);

        // There are three outcomes. If the key is already activated, BACK is hidden now. If it is
        // not yet activated, HIDE_SOFT_KEYS is stored as BACK in dpcParamPrefs and activation is
        // requested. Otherwise nothing happens. Storing that key also makes
        // isBackButtonHiddenInKiosk return true later, until clearKioskEnvironment removes it.
        if (isBackButtonHiddenInKiosk(context)) {
            if (csdkSupported && CSDKUtils.isCSDKActivated(context)) {
                CSDKUtils.hideSoftKey(context, "BACK", true);
            } else if (csdkSupported) {
                // Remember the soft key to hide until the CSDK is ready
                PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit()
                        .putString(String.valueOf(DpcParam.HIDE_SOFT_KEYS), "BACK");
                CSDKUtils.requestCSDKActivation(context);
            }
        }

        // On the model matched by PolicyChecks, the settings icon on the volume bar is hidden by
        // writing 1 to a secure setting through the supervisor's remote service;
        // clearKioskEnvironment writes 0.
        if (PolicyChecks.isLenovoTabletModel()) {
            if (SupervisorManager.lacksRequiredPermissions(context)) {
                LoggerKt.logFailure("setKioskEnvironment: cannot disable settings icon, supervisor unavailable",
                    FailureEvents.unsupportedOperationFailure(TAG, "Utility", "Policy"));

            } else {
                // The binder arrives in a callback, so this method may return before the setting
                // is written. A null binder or a RemoteException is only logged, with no retry.
                SupervisorManager.getInstance(context).requestRemoteService(binder -> {
                    if (binder != null) {
                        try {
                            binder.putSecureString("HideSettingsIconOnVolumeBar", String.valueOf(1));
                        } catch (RemoteException e) {
                            LoggerKt.logFailureThrowable("setKioskEnvironment: unable to set secure setting", e,
                                FailureEvents.bindRemoteCommunicationFailure(TAG, "Utility", "Policy"));
                        }
                    } else {
                        LoggerKt.logFailure("setKioskEnvironment: failed to get binder",
                            FailureEvents.bindServiceFailure(TAG, "Utility", "Policy"));
                    }
                });
            }
        }
    }

    public static void clearKioskAppInDb(Context context) {

        if (context == null) {
            Logger.debug(TAG, "clearKioskAppInDB: context is null");
            return;
        }

        ApplicationInfoDaoWrapper dao = ApplicationInfoDaoWrapper.getInstance(context);
        // The active kiosk row is read first. No row, or an empty package name, means nothing is
        // cleared and no event or sync mark follows.
        ApplicationInfo kioskApp = dao.getFirstApp();

        Logger.debug(TAG, "clearKioskAppInDB: ActiveKiosk: " + kioskApp);

        if (kioskApp == null || TextUtils.isEmpty(kioskApp.getPackageName())) {
            Logger.debug(TAG, "clearKioskAppInDB: Some issue occurred when trying to clear kiosk App: Previous Kiosk" + kioskApp);
            return;
        }

        // countAllApps must return a positive count to go on; zero or less returns early and
        // leaves the kiosk environment as it is.
        int countAppsRemoved = dao.countAllApps();

        if (countAppsRemoved <= 0) {
            Logger.debug(TAG, "clearKioskAppInDB: clearedKiosk: Remove Kiosk Info from DB Status: " + countAppsRemoved);
            return;
        }

        // The row is looked up again by package name, and its package name is saved under
        // CLEARED_KIOSK_PACKAGE_NAME in KIOSK_APP_PREFS before the environment is reset.
        ApplicationInfo clearedKiosk = dao.getAppInfo(kioskApp.getPackageName());
        Logger.debug(TAG, "clearKioskAppInDB: clearedKiosk: " + clearedKiosk);

        SharedDataWrapper sharedPreferences = PrefsHelper.getPreferences(context, "KIOSK_APP_PREFS", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("CLEARED_KIOSK_PACKAGE_NAME", clearedKiosk.getPackageName());

        // clearKioskEnvironment removes the defaultApp fallback, so getKioskAppPackageName can no
        // longer return the template kiosk from preferences.
        clearKioskEnvironment(context);

        EventBus.publish("KioskModeChanged", KioskModeChangedEventHandler.KioskModeEventType.KioskModeChanged);

        Logger.debug(TAG, "clearKioskAppInDB: Marking Kiosk App to be removed: " + clearedKiosk + " syncPending to true");
        // Only the cleared row is marked here, unlike setKioskAppInDb, which marks both the
        // previous and the current kiosk.
        setSyncPending(context, clearedKiosk);

        setKioskInfoSync(context, false);
    }

    @SuppressLint("ApplySharedPref")
    public static void clearKioskEnvironment(Context context) {

        Logger.debug(TAG, "clearKioskEnvironment: Cleared Kiosk package name from SP");
        SharedDataWrapper localSharedPrefs = PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE);
        // Removing defaultApp drops the template fallback that getKioskAppPackageName reads.
        localSharedPrefs.edit().remove("defaultApp");
        Logger.debug(TAG, "clearKioskEnvironment: Cleared default app from SP");

        // Uses the same negated check as setKioskEnvironment: BACK is unhidden only when
        // isCSDKSupported returns false, and activation is not checked first.
        if (!CSDKUtils.isCSDKSupported(context)) {
            CSDKUtils.hideSoftKey(context, "BACK", false);
        }

        String key = String.valueOf(DpcParam.HIDE_SOFT_KEYS);
        SharedDataWrapper dpcParamSharedPrefs = PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE);

        // Removing HIDE_SOFT_KEYS stops the preference from making isBackButtonHiddenInKiosk true;
        // the remote config flag can still make it true.
        if (dpcParamSharedPrefs.contains(key)) {
            dpcParamSharedPrefs.edit().remove(key);
        }

        // Writes 0 to the secure setting, reversing setKioskEnvironment; the same asynchronous
        // binder handling applies.
        if (PolicyChecks.isLenovoTabletModel()) {
            if (SupervisorManager.lacksRequiredPermissions(context)) {
                LoggerKt.logFailure("clearKioskEnvironment: cannot disable settings icon, supervisor unavailable",
                    FailureEvents.unsupportedOperationFailure(TAG, "Utility", "Policy"));

            } else {
                SupervisorManager.getInstance(context).requestRemoteService(binder -> {
                    if (binder != null) {
                        try {
                            binder.putSecureString("HideSettingsIconOnVolumeBar", String.valueOf(0));
                        } catch (RemoteException e) {
                            LoggerKt.logFailureThrowable("clearKioskEnvironment: unable to set secure setting", e,
                                FailureEvents.bindRemoteCommunicationFailure(TAG, "Utility", "Policy"));
                        }
                    } else {
                        LoggerKt.logFailure("clearKioskEnvironment: failed to get binder",
                            FailureEvents.bindServiceFailure(TAG, "Utility", "Policy"));
                    }
                });
            }
        }
    }

    /**
     * Save the current policy supplied from the template.
     *
     * @param policy The policy to save.
     */
    public static void saveLocalPolicy(Context context, DevicePolicy policy) {
        // If DpcBaseUtils.toJson returns null, nothing is written and the previously saved policy
        // stays in effect for getLocalDevicePolicy.
        String jsonPolicy = DpcBaseUtils.toJson(policy);

        if (jsonPolicy != null) {
            SharedDataWrapper localPolicyPrefs = PrefsHelper.getPreferences(context, "localPolicyPrefs", Context.MODE_PRIVATE);
            // currentPolicy in localPolicyPrefs is the key getLocalDevicePolicy reads back.
            localPolicyPrefs.edit().putString("currentPolicy", jsonPolicy);
        }
    }

    /**
     * Check if a password quality policy is set for the device.
     *
     * @param context The context to read the policy with.
     * @return true: a password quality other than unspecified is set; false: no password policy.
     */
    public static boolean isPasswordPolicySet(Context context) {
        // The blueprint's password_quality wins; the security policy's quality is used only when
        // the blueprint value is null or empty.
        SecurityPolicy securityPolicy = getSecurityPolicy(context);

        String passwordQuality = BlueprintRepository.getInstance(context).getStringValue("password_quality");

        if (TextUtils.isEmpty(passwordQuality)) {
            passwordQuality = "";

            if (securityPolicy != null && securityPolicy.getDevicePasswordPolicy() != null) {
                passwordQuality = securityPolicy.getDevicePasswordPolicy().getPasswordQuality();
            }
        }

        // Examples: a blueprint value of PASSWORD_QUALITY_NUMERIC returns true. With no blueprint
        // value, a policy quality of PASSWORD_QUALITY_UNSPECIFIED returns false. No blueprint
        // value and no security policy leaves the empty string and returns false. A null quality
        // from the policy also returns false.
        if (passwordQuality != null &&
                !passwordQuality.equals("PASSWORD_QUALITY_UNSPECIFIED") &&
                !passwordQuality.equals("")) {
            Logger.debug(TAG, "Current Password Policy : " + passwordQuality);
            return true;
        }
        return false;
    }

    /**
     * Clear the password on the current device.
     *
     * @param context The context to perform password clearing.
     */
    public static void clearPassword(final Context context) {
        try {

            // The manager is not null-checked here. A null manager throws NullPointerException in
            // the calls below, and the catch only logs it.
            DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            // There are three paths by API level. API 23 to 25 resets to no password without
            // asking for credentials on boot. Below 23, the password is reset to an empty string
            // with no flags. API 26 and up go through the token in resetPasswordForAndroidO.
            // Example: API 24 calls resetPassword(null,
            // RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mDPM.resetPassword(null, DevicePolicyManager.RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT);
                } else {
                    mDPM.resetPassword("", 0);
                }
            } else {
                // Android 8.0 and above needs an active reset password token
                if (resetPasswordForAndroidO(context, mDPM)) {
                    Logger.debug(TAG, "clearPassword: Password reset successful");
                } else {
                    Logger.error(TAG, "clearPassword: Password reset unsuccessful");
                }
            }
        } catch (NullPointerException e) {
            Logger.errorWithThrowable(TAG, "clearPassword: Error", e);
        }

    }

    /**
     * This function does the following in order to set a new password on the device.
     * 1. Check whether there is a token available in the settings app prefs for setting the password
     * 2. Check whether the token is active and hence can be used for resetting the password
     * 3. Decode the encoded token string into byte array
     * 4. Finally reset the password using the decoded token
     *
     * @param context     : application context used to read the settings app prefs
     * @param mDPM        : the DevicePolicyManager to reset the password
     * @return true : if the password reset operation is successful, else false
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean resetPasswordForAndroidO(Context context, DevicePolicyManager mDPM) {
        // The token is read from the settings app preferences; a missing key gives null.
        SharedDataWrapper sharedPreferences = PrefsHelper.getPreferences(context, "esperSettingsAppPrefs", Context.MODE_PRIVATE);
        String token = sharedPreferences.getStringOrDefault("RESET_PASSWORD_TOKEN", null);

        boolean isResetPasswordUnsuccessfulDueToAbsenceOfTokenOrInactiveToken = false;

        // Both a stored token and an active token for the admin component are required; if either
        // is missing, the else branch runs. The token text is decoded to bytes and passed with a
        // null password, which clears the password.
        if (token != null && mDPM.isResetPasswordTokenActive(DpcUtils.getAdminComponent(context))) {
            byte[] tokenBytes = ExtensionsKt.decodeToBase64(token);
            try {
                // The result of resetPasswordWithToken is returned directly. A SecurityException
                // or IllegalStateException is logged and falls through to return false, and the
                // preference flags are not touched on that path.
                return mDPM.resetPasswordWithToken(
                        DpcUtils.getAdminComponent(context),
                        null,
                        tokenBytes,
                        DevicePolicyManager.RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT
                );
            } catch (SecurityException | IllegalStateException se) {
                Logger.errorWithThrowable(TAG, "resetPasswordForAndroidOAndAbove: Error", se);
            }
        } else { /*token not found / (either) inactive*/

            // Both flags are set to false only when the token is absent or inactive.
            sharedPreferences.edit().putBoolean("ONE_TIME_RESET_PASSWORD_TOKEN_PROCESS", false);
            sharedPreferences.edit().putBoolean("IS_LAST_PASSWORD_RESET_OPERATION_SUCCESSFUL", false);

            isResetPasswordUnsuccessfulDueToAbsenceOfTokenOrInactiveToken = true;
        }

        // Example: no stored token logs the absence message, and a stored but inactive token logs
        // the inactive message. Both cases return false, as does a caught exception.
        if (isResetPasswordUnsuccessfulDueToAbsenceOfTokenOrInactiveToken) {
            if (token == null) {
                Logger.debug(TAG, "resetPasswordForAndroidOAndAbove: Password reset unsuccessful due to absence of token");
            } else {
                Logger.debug(TAG, "resetPasswordForAndroidOAndAbove: Password reset unsuccessful due to inactive token");
            }
        }

        return false;
    }

    public static void setAndroidSettingsEnabled(Context context, boolean enabled) {
        Logger.debug(TAG, "setAndroidSettingsEnabled: android settings state set to: " + enabled);

        // The choice is recorded in policyMiscPrefs under androidSettings, which
        // isAndroidSettingsVisible reads back. The app state (SHOW or HIDE) and quick panel
        // settings are then set to match.
        PrefsHelper.getPreferences(context, "policyMiscPrefs", Context.MODE_PRIVATE).edit().putBoolean("androidSettings", enabled);

        AppUtils.setAndroidSettingsState(context, enabled ? "SHOW" : "HIDE");
        KnoxUtils.allowQuickPanelSettings(context, enabled);
    }

    public static boolean isAndroidSettingsVisible(Context context) {
        // With no stored choice, settings count as visible only when settingsAccessLevel is
        // SYSTEM; isSettingsAppVisible uses the opposite default.
        return PrefsHelper.getPreferences(context, "policyMiscPrefs", Context.MODE_PRIVATE).getBooleanOrDefault("androidSettings", isSettingsAccessSystemLevel(context));
    }

    public static boolean isStatusBarDisabled(Context context) {

        // A blueprint value, when set, decides even against the saved policy. A null policy or a
        // null field yields false.
        Boolean statusBarDisabled = BlueprintRepository.getInstance(context).getBooleanByName("status_bar_disabled");

        if (statusBarDisabled != null) {
            return statusBarDisabled;
        }

        DevicePolicy policy = getLocalDevicePolicy(context);
        if (policy == null) {
            policy = getTemplateDevicePolicy(context);
        }

        return policy == null || policy.getStatusBarDisabled() == null ? false : policy.getStatusBarDisabled();
    }

    /**
     * Unlike the blueprint-first getters, this reads only the saved and template policies. The
     * template is consulted only when no local policy exists. A local policy with a null camera
     * field returns false without looking at the template; a null context also gives false.
     */
    public static Boolean isCameraDisabled(Context context) {
        if (context != null) {
            DevicePolicy policy = getLocalDevicePolicy(context);
            if (policy == null) {
                policy = getTemplateDevicePolicy(context);
            }

            if (policy != null && policy.getCameraDisabled() != null) {
                return policy.getCameraDisabled();
            }
        }

        return false;
    }

    /**
     * Same lookup and defaults as isCameraDisabled, for safe boot.
     */
    public static Boolean isSafeBootDisabled(Context context) {
        if (context != null) {
            DevicePolicy policy = getLocalDevicePolicy(context);
            if (policy == null) {
                policy = getTemplateDevicePolicy(context);
            }

            if (policy != null && policy.getSafeBootDisabled() != null) {
                return policy.getSafeBootDisabled();
            }
        }

        return false;
    }

    /**
     * This differs from its neighbours: the template value is used whenever the local field is
     * null, even if a local policy exists. Example: a saved policy with no factory-reset field and
     * a template value of true returns true, where isCameraDisabled would return false in the same
     * case.
     */
    public static Boolean isFactoryResetDisabled(Context context) {
        if (context != null) {
            DevicePolicy policy = getLocalDevicePolicy(context);
            DevicePolicy defaultPolicy = getTemplateDevicePolicy(context);

            if (policy != null && policy.getFactoryResetDisabled() != null) {
                return policy.getFactoryResetDisabled();
            } else if (defaultPolicy != null && defaultPolicy.getFactoryResetDisabled() != null) {
                return defaultPolicy.getFactoryResetDisabled();
            }
        }

        return false;
    }

    public static boolean isPlayStoreLockTaskEnabled(Context context) {

        if (context != null) {
            SharedDataWrapper sharedPreferences =
                    PrefsHelper.getPreferences(context, "emm_work_around_grp", Context.MODE_PRIVATE);

            // Read from emm_work_around_grp. When true, getRequiredSystemApps adds
            // com.android.vending.
            return sharedPreferences.getBooleanOrDefault("is_playstore_locktask_enable", false);
        }

        return false;
    }

    public static Boolean isPlayStoreDisabled(Context context) {
        if (context != null) {
            SharedDataWrapper sharedPreferences = PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE);
            // Read from currentAppDetails rather than from any policy object.
            return sharedPreferences.getBooleanOrDefault("disablePlayStore", false);
        }

        return false;
    }

    public static AccountsRestrictions getAccountsRestrictions(Context context) {
        // Returns null when neither policy exists; getMaxAccounts turns that into -1.
        DevicePolicy policy = PolicyUtils.getLocalDevicePolicy(context);
        if (policy == null) {
            policy = getTemplateDevicePolicy(context);
        }

        return policy != null ? policy.getAccountsRestrictions() : null;
    }

    static DeviceUpdatePolicy getSystemUpdatePolicy(Context context) {
        // getSecurityPolicy prefers the saved DevicePolicy, so a local policy's update setting
        // shadows the template's security policy.
        SecurityPolicy policy = PolicyUtils.getSecurityPolicy(context);

        return policy != null ? policy.getSystemUpdatePolicy() : null;
    }

    public static Boolean isAppUninstallDisabled(Context context) {
        if (context != null) {
            // Blueprint first, then the saved or template policy; nothing found, or a null
            // context, gives false.
            Boolean shouldAppUninstallDisabled = BlueprintRepository.getInstance(context).getBooleanByName("app_uninstall_disabled");
            if (shouldAppUninstallDisabled != null) {
                return shouldAppUninstallDisabled;
            }

            DevicePolicy policy = getLocalDevicePolicy(context);
            if (policy == null) {
                policy = getTemplateDevicePolicy(context);
            }

            if (policy != null && policy.getAppUninstallDisabled() != null) {
                return policy.getAppUninstallDisabled();
            }
        }

        return false;
    }

    /**
     * Kiosk mode is on while a kiosk app is set.
     */
    public static boolean isKioskModeEnabled(Context context) {
        // Kiosk mode depends only on a package name being found, in the database or in the
        // defaultApp preference. The app need not be installed; isKioskAppInstalled checks that.
        return !TextUtils.isEmpty(getKioskAppPackageName(context));
    }

    /**
     * The back soft key is managed in kiosk mode on devices where the CSDK is usable.
     */
    public static boolean hasCsdkKeyPolicy(Context context) {
        return isBackButtonHiddenInKiosk(context) && !CSDKUtils.isCSDKSupported(context);
    }

    public static boolean isBackButtonHiddenInKiosk(Context context) {
       // Either the remote config flag or the mere presence of the HIDE_SOFT_KEYS key in
       // dpcParamPrefs makes this true; the stored value is not compared.
       return RemoteManager.getInstance(context).getBoolean("esper.dpc.esper.settings.hideBackButtonInKiosk", false) || PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).contains(String.valueOf(DpcParam.HIDE_SOFT_KEYS));
    }

    public static void setScreenCaptureDisabled(Context context, boolean disabled) {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        ComponentName admin = DpcUtils.getAdminComponent(context);

        if (manager != null) {
            // DevicePolicyManager accepts this call only from a device or profile owner admin.
            manager.setScreenCaptureDisabled(admin, disabled);
        } else {
            LoggerKt.logFailure("Device policy service not available",
                FailureEvents.unsupportedOperationFailure(TAG, "Utility", "Policy"));
        }
    }

    public static boolean isBluetoothEnabled(Context context) {
        if (context != null) {
            // Blueprint enable_bluetooth first, then the saved or template policy. With nothing
            // found, or a null context, Bluetooth counts as enabled.
            Boolean isBluetoothEnabled = BlueprintRepository.getInstance(context).getBooleanByName("enable_bluetooth");

            if (isBluetoothEnabled != null) {
                return isBluetoothEnabled;
            }

            DevicePolicy policy = getLocalDevicePolicy(context);
            if (policy == null) {
                policy = getTemplateDevicePolicy(context);
            }

            if (policy != null && policy.getBluetoothEnabled() != null) {
                return policy.getBluetoothEnabled();
            }
        }

        return true;
    }

    public static boolean isLocalAppInstallDisabled(Context context) {

        if (context != null) {
            // Defaults to true: nothing found, or a null context, counts as local installs
            // disabled.
            Boolean isInstallDisabled = BlueprintRepository.getInstance(context).getBooleanByName("disable_local_app_install");

            if (isInstallDisabled != null) {
                return isInstallDisabled;
            }

            DevicePolicy policy = getLocalDevicePolicy(context);
            if (policy == null) {
                policy = getTemplateDevicePolicy(context);
            }

            if (policy != null && policy.getDisableLocalAppInstall() != null) {
                return policy.getDisableLocalAppInstall();
            }
        }

        return true;
    }

    /**
     * Same lookup and false default as isCameraDisabled, for tethering.
     */
    public static Boolean isTetheringDisabled(Context context) {
        if (context != null) {
            DevicePolicy policy = getLocalDevicePolicy(context);
            if (policy == null) {
                policy = getTemplateDevicePolicy(context);
            }

            if (policy != null && policy.getTetheringDisabled() != null) {
                return policy.getTetheringDisabled();
            }
        }

        return false;
    }

    /**
     * Same lookup and false default as isCameraDisabled, for date and time configuration.
     */
    public static Boolean isDateTimeConfigDisabled(Context context) {
        if (context != null) {
            DevicePolicy policy = getLocalDevicePolicy(context);
            if (policy == null) {
                policy = getTemplateDevicePolicy(context);
            }

            if (policy != null && policy.getDateTimeConfigDisabled() != null) {
                return policy.getDateTimeConfigDisabled();
            }
        }

        return false;
    }

    private static boolean isGoogleAssistantDisabledInPrefs(Context context) {
        Boolean isDisabled = BlueprintRepository.getInstance(context).getBooleanByName("google_assistant_disabled");

        // A null blueprint value counts as not disabled.
        return isDisabled != null && isDisabled;
    }

    public static Boolean isGoogleAssistantDisabled(Context context) {
        DevicePolicy policy = getLocalDevicePolicy(context);
        if (policy == null) {
            policy = getTemplateDevicePolicy(context);
        }

        // Either source reporting disabled makes the result true. A blueprint false does not
        // override a policy true, unlike the blueprint-first getters.
        return (policy != null && policy.getGoogleAssistantDisabled()) || isGoogleAssistantDisabledInPrefs(context);
    }

    public static void enforceUnknownSources(final Context context, final boolean enable) {
        if (context == null) {
            return;
        }

        // Non-owners return without touching the restriction, as do null contexts.
        if (!DpcUtils.isDeviceOwner(context)) {
            Logger.debug(TAG, "enforceUnknownSources: device owner not enabled");
            return;
        }

        DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = DpcUtils.getAdminComponent(context);

        // enable adds DISALLOW_INSTALL_UNKNOWN_SOURCES, so enforcing blocks installs from unknown
        // sources, and false lifts the block.
        if (enable) {
            dpm.addUserRestriction(admin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        } else {
            dpm.clearUserRestriction(admin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);

            // On API 22 to 25, lifting the block also sets the INSTALL_NON_MARKET_APPS secure
            // setting to 1. Example: false on API 25 clears the restriction and writes the
            // setting; on API 26 only the restriction is cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                dpm.setSecureSetting(admin, Settings.Secure.INSTALL_NON_MARKET_APPS, "1");
            }
        }
    }


    // retrieve the localPolicy Object from Preferences
    public static DevicePolicy getLocalDevicePolicy(Context context) {

        // A new Gson is built per call. An empty or missing currentPolicy returns null; text Gson
        // cannot parse throws JsonSyntaxException to the caller.
        Gson gson = new Gson();
        DevicePolicy devicePolicy = null;

        SharedDataWrapper localPolicyPrefs = PrefsHelper.getPreferences(context, "localPolicyPrefs", Context.MODE_PRIVATE);
        String jsonData = localPolicyPrefs.getStringOrDefault("currentPolicy", "");

        if (!TextUtils.isEmpty(jsonData)) {
            devicePolicy = gson.fromJson(jsonData, DevicePolicy.class);
        }

        return devicePolicy;
    }

    // retrieve the devicePolicy Object from Template
    public static DevicePolicy getTemplateDevicePolicy(Context context) {

        DevicePolicy devicePolicy = null;

        // Each level of the template chain is null-checked, so a missing template, template body
        // or device policy all give null.
        DeviceTemplate deviceTemplate = TemplateUtils.getCurrentTemplate(context);

        if (deviceTemplate != null && deviceTemplate.getTemplate() != null && deviceTemplate.getTemplate().getDevicePolicy() != null) {
            devicePolicy = deviceTemplate.getTemplate().getDevicePolicy();
        }

        return devicePolicy;
    }

    public static PhonePolicy getPhonePolicy(Context context) {

        Gson gson = new Gson();
        PhonePolicy phonePolicy = null;

        SharedDataWrapper localPolicyPrefs = PrefsHelper.getPreferences(context, "localPolicyPrefs", Context.MODE_PRIVATE);
        // The phone policy shares localPolicyPrefs with the device policy but is kept under its
        // own key, policyPhonePrefs.
        String jsonData = localPolicyPrefs.getStringOrDefault("policyPhonePrefs", "");

        if (!TextUtils.isEmpty(jsonData)) {
            phonePolicy = gson.fromJson(jsonData, PhonePolicy.class);
        }

        return phonePolicy;
    }

    public static boolean isSettingsAppOnlyAccessibleByDock(Context context) {
        return PrefsHelper.getPreferences(context, "esperSettingsPolicyPreference", Context.MODE_PRIVATE)
                .getBooleanOrDefault("esperSettingsOnlyAccessibleByDock", false);
    }

    public static boolean isSettingsAppVisible(Context context) {
        SharedDataWrapper settingsPolicyPreference = PrefsHelper.getPreferences(context, "esperSettingsPolicyPreference", Context.MODE_PRIVATE);

        // Defaults to the opposite of isSettingsAccessSystemLevel, the reverse of the default in
        // isAndroidSettingsVisible.
        return settingsPolicyPreference.getBooleanOrDefault("esperSettings", !isSettingsAccessSystemLevel(context));
    }

    /**
     * Returns the settings app admin password, falling back to the settings app password hash.
     *
     * @param context
     */
    public static String getSettingsAdminPassword(Context context) {
        // The fallback hash from DpcUtils is computed on every call, even when a stored password
        // exists, because Java evaluates the argument first.
        return PrefsHelper.getPreferences(context, "esperSettingsPolicyPreference", Context.MODE_PRIVATE)
                .getStringOrDefault("esperSettingsAdminPassword", DpcUtils.getSettingsAppPasswordHash(context));
    }


    /**
     * Return the privileged applications.
     *
     * @return the list of applications.
     */
    public static ArrayList<ApplicationInfo> getPrivilegedApps(Context context) {

        // Entries are added in order. Both settings packages are added when Android settings are
        // visible. com.android.vending is added when not disabled and whitelisted. Contacts and
        // the phone app are added when the environment URL contains a marker. A final package is
        // always appended, so the list is never empty.
        ArrayList<ApplicationInfo> privilegedApps = new ArrayList<ApplicationInfo>();

        if (isAndroidSettingsVisible(context)) {
            privilegedApps.add(new ApplicationInfo("com.android.settings"));
            privilegedApps.add(new ApplicationInfo("com.droidlogic.tv.settings"));
        }

        if (!isPlayStoreDisabled(context) && DpcUtils.isPackageWhitelisted("com.android.vending", context)) {
            privilegedApps.add(new ApplicationInfo("com.android.vending"));
        }

        if (CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)).contains("acmemart")) {
            privilegedApps.add(new ApplicationInfo("com.android.contacts"));
            // getPhoneAppPackage is called twice; a null result skips the phone app.
            if (AppUtils.getPhoneAppPackage(context) != null)
                privilegedApps.add(new ApplicationInfo(AppUtils.getPhoneAppPackage(context)));
        }

        privilegedApps.add(new ApplicationInfo("io.esper.managedappconfigurationsample"));

        return privilegedApps;
    }

    public static ArrayList<ApplicationInfo> getRequiredSystemApps(Context context) {
        ArrayList<ApplicationInfo> requiredSystemApps = new ArrayList<>();
        // The list is not deduplicated. When the store is not disabled and lock task is enabled,
        // com.android.vending appears twice.
        if (!isPlayStoreDisabled(context))
            requiredSystemApps.add(new ApplicationInfo("com.android.vending"));
        if (isPlayStoreLockTaskEnabled(context))
            requiredSystemApps.add(new ApplicationInfo("com.android.vending"));
        requiredSystemApps.add(new ApplicationInfo("com.android.packageinstaller"));
        requiredSystemApps.add(new ApplicationInfo("com.google.android.packageinstaller"));
        requiredSystemApps.add(new ApplicationInfo("com.google.android.gsf.login"));
        requiredSystemApps.add(new ApplicationInfo("com.google.android.gms"));
        requiredSystemApps.add(new ApplicationInfo("com.android.systemui"));
        requiredSystemApps.add(new ApplicationInfo("com.android.incallui"));
        requiredSystemApps.add(new ApplicationInfo("com.google.android.dialer"));
        requiredSystemApps.add(new ApplicationInfo("android"));
        requiredSystemApps.add(new ApplicationInfo("com.lenovo.ota"));
        requiredSystemApps.add(new ApplicationInfo("io.esper.remoteviewer"));
        requiredSystemApps.add(new ApplicationInfo("com.dti.hmdglobal"));
        requiredSystemApps.add(new ApplicationInfo("com.android.launcher3"));
        requiredSystemApps.add(new ApplicationInfo("com.aura.oobe.samsung"));

        if (CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)).contains("acmemart")) {
            requiredSystemApps.add(new ApplicationInfo("com.android.dialer"));
        }

        // Apps that handle Wi-Fi captive portal login
        requiredSystemApps.add(new ApplicationInfo("com.android.captiveportallogin"));
        requiredSystemApps.add(new ApplicationInfo("com.google.android.captiveportallogin"));

        // The client's own package is always on the list.
        String myPackage = context.getPackageName();
        requiredSystemApps.add(new ApplicationInfo(myPackage));

        if (isAndroidSettingsVisible(context)) {
            requiredSystemApps.add(new ApplicationInfo("com.android.settings"));
            requiredSystemApps.add(new ApplicationInfo("com.droidlogic.tv.settings"));
        }

        // Vendor-specific entries follow. They are chosen by a library support check and by
        // case-insensitive matches of Build.MANUFACTURER or Build.BRAND against PolicyConstants
        // names; one vendor is matched on the manufacturer alone.
        if (KnoxUtils.isKnoxSupported()) {
            requiredSystemApps.add(new ApplicationInfo("com.samsung.android.knox.containercore"));
        }

        requiredSystemApps.add(new ApplicationInfo("com.android.server.telecom"));

        if (PolicyConstants.Manufacturer.SAMSUNG.name().equalsIgnoreCase(Build.MANUFACTURER) || PolicyConstants.Manufacturer.SAMSUNG.name().equalsIgnoreCase(Build.BRAND)) {
            requiredSystemApps.add(new ApplicationInfo("com.samsung.android.incallui"));
            requiredSystemApps.add(new ApplicationInfo("com.wssyncmldm"));
            requiredSystemApps.add(new ApplicationInfo("com.samsung.klmsagent"));
            requiredSystemApps.add(new ApplicationInfo("com.samsung.sdm.sdmviewer"));
            requiredSystemApps.add(new ApplicationInfo("com.samsung.android.MtpApplication"));
            requiredSystemApps.add(new ApplicationInfo("com.samsung.android.honeyboard"));
            requiredSystemApps.add(new ApplicationInfo("com.sec.android.inputmethod"));
            requiredSystemApps.add(new ApplicationInfo("com.samsung.accessibility"));
        }

        if (PolicyConstants.Manufacturer.Xiaomi.name().equalsIgnoreCase(Build.MANUFACTURER) || PolicyConstants.Manufacturer.Xiaomi.name().equalsIgnoreCase(Build.BRAND)) {
            requiredSystemApps.add(new ApplicationInfo("com.android.contacts.activities.TwelveKeyDialer"));
        }

        if (PolicyConstants.Manufacturer.OPPO.name().equalsIgnoreCase(Build.MANUFACTURER)) {
            requiredSystemApps.add(new ApplicationInfo("com.coloros.wirelesssettings"));
        }

        requiredSystemApps.add(new ApplicationInfo("io.selvarex.helper"));

        requiredSystemApps.add(new ApplicationInfo("com.android.settings.ChooseLockPassword"));
        requiredSystemApps.add(new ApplicationInfo("com.android.settings.ChooseLockGeneric"));

        requiredSystemApps.add(new ApplicationInfo("io.appium.settings"));

        requiredSystemApps.add(new ApplicationInfo("com.android.bluetooth"));
        requiredSystemApps.add(new ApplicationInfo("io.esper.foundation.onboarder"));
        requiredSystemApps.add(new ApplicationInfo("com.android.provision"));

        requiredSystemApps.add(new ApplicationInfo("org.zeroxlab.util.tscal"));

        requiredSystemApps.add(new ApplicationInfo("com.android.nfc"));

        requiredSystemApps.add(new ApplicationInfo("com.android.settings.intelligence"));

        return requiredSystemApps;
    }

    public static boolean isKioskAppInstalled(Context context) {
        String kioskApp = getKioskAppPackageName(context);
        // A kiosk counts as installed only when a package name is found and CommonsUtils finds a
        // launch intent for it.
        return !TextUtils.isEmpty(kioskApp) && CommonsUtils.hasLaunchIntent(context, kioskApp);
    }

    /**
     * @return the package name of the Kiosk App
     */
    public static String getKioskAppPackageName(Context context) {
        ApplicationInfoDaoWrapper applicationInfoDaoWrapper = ApplicationInfoDaoWrapper.getInstance(context);

        // The database value wins; the defaultApp preference is read only when it is null or
        // empty.
        String packageName = applicationInfoDaoWrapper.getLastPackageName();

        // return kiosk app package stored in the DB if not empty
        if (!TextUtils.isEmpty(packageName)) {
            Logger.debug(TAG, "getKioskAppPackageName: returning selected kiosk app package from DB");
            return packageName;
        }

        // fall back to the template configured kiosk app from the CurrentAppDetails preference
        SharedDataWrapper currentAppDetails = PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE);

        String defaultApp = currentAppDetails.getStringOrDefault("defaultApp", null);
        if (!TextUtils.isEmpty(defaultApp)) {
            Logger.debug(TAG, "getKioskAppPackageName: returning template configured kiosk app package");
            return defaultApp;
        }

        Logger.debug(TAG, "getKioskAppPackageName: no data");
        return null;
    }

    /**
     * Returns the kiosk app name from the DB, else from the package manager if the app is whitelisted,
     * else null.
     */
    public static String getKioskAppDisplayName(Context context) {
        ApplicationInfoDaoWrapper applicationInfoDaoWrapper = ApplicationInfoDaoWrapper.getInstance(context);

        // The DAO's first package name is returned as the display name when present. Otherwise a
        // label from AppUtils is used only for a whitelisted kiosk package, and null is returned
        // in every other case.
        String appName = applicationInfoDaoWrapper.getFirstPackageName();

        if (!TextUtils.isEmpty(appName)) {
            Logger.debug(TAG, "getKioskAppDisplayName: returning selected kiosk app name from DB");
            return appName;
        }

        String packageName = getKioskAppPackageName(context);
        if (!TextUtils.isEmpty(packageName)) {
            if (DpcUtils.isPackageWhitelisted(packageName, context)) {
                Logger.debug(TAG, "getKioskAppDisplayName: returning name from package manager");
                return AppUtils.getAppLabel(context, packageName);
            }
        }

        Logger.debug(TAG, "getKioskAppDisplayName: no data");
        return null;
    }

    public static String getDefaultLandscapeWallpaperPath(Context context) {
        if (context != null) {
            SharedDataWrapper sharedPreferences = PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE);
            // An empty string, not null, means no path; a null context also gives an empty string.
            return sharedPreferences.getStringOrDefault("defaultLandscapeWallpaperPath", "");
        }

        return "";
    }

    public static String getDefaultPortraitWallpaperPath(Context context) {
        if (context != null) {
            SharedDataWrapper sharedPreferences = PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE);
            // Same contract as the landscape path, for the portrait wallpaper.
            return sharedPreferences.getStringOrDefault("defaultPortraitWallpaperPath", "");
        }

        return "";
    }

    public static SecurityPolicy getSecurityPolicy(Context context) {

        DevicePolicy localDevicePolicy = getLocalDevicePolicy(context);
        if (localDevicePolicy != null) {
            Logger.debug(TAG, "getSecurityPolicy: returning SecurityPolicy from DevicePolicy");
            // A DevicePolicy is returned as the SecurityPolicy, which compiles only because
            // DevicePolicy is a SecurityPolicy subtype. The template's separate security policy is
            // read only when no local policy is saved.
            return localDevicePolicy;
        }

        DeviceTemplate deviceTemplate = TemplateUtils.getCurrentTemplate(context);
        Template template = deviceTemplate == null ? null : deviceTemplate.getTemplate();

        if (template != null && template.getSecurityPolicy() != null) {
            Logger.debug(TAG, "getSecurityPolicy: returning SecurityPolicy from template");
            return template.getSecurityPolicy();
        }

        return null;
    }

    public static String getLaunchOnStartPackage(final Context context) {

        // The blueprint's launch_on_start wins unless null or empty; otherwise the template
        // application's value is used. The result can be null, or the blueprint's empty string,
        // when neither source has one.
        String launchOnStart = BlueprintRepository.getInstance(context).getStringValue("launch_on_start");

        if (TextUtils.isEmpty(launchOnStart)) {

            DeviceTemplate deviceTemplate = TemplateUtils.getCurrentTemplate(context);

            if (deviceTemplate != null && deviceTemplate.getTemplate() != null &&
                    deviceTemplate.getTemplate().getApplication() != null &&
                    deviceTemplate.getTemplate().getApplication().getLaunchOnStart() != null) {
                launchOnStart = deviceTemplate.getTemplate().getApplication().getLaunchOnStart();
            }
        }

        return launchOnStart;
    }

    /**
     * Marks the given apps as sync pending in the DB.
     *
     * @param applicationInfos the apps to mark
     */
    public static void setSyncPending(Context context, final ApplicationInfo... applicationInfos) {

        // A null context, a null array or a call with no apps returns at once.
        if (context == null || applicationInfos == null || applicationInfos.length == 0) {
            return;
        }

        Logger.debug(TAG, "setSyncPending:");

        List<String> updatedAppList = new ArrayList<>();

        // Null entries and entries with empty package names are skipped. Example: (null, the row
        // for com.example.a, a row with an empty name) collects only com.example.a, and the names
        // go to removePackages in one call.
        for (ApplicationInfo appInfo : applicationInfos) {
            if (appInfo != null && !TextUtils.isEmpty(appInfo.getPackageName())) {
                Logger.debug(TAG, "setSyncPending: packages" + appInfo.getPackageName() + " added in syncPending list");
                updatedAppList.add(appInfo.getPackageName());
            }
        }

        if (updatedAppList.size() > 0) {
            Logger.debug(TAG, "setSyncPending: setting syncPending");

            ApplicationInfoDaoWrapper applicationInfoDaoWrapper = ApplicationInfoDaoWrapper.getInstance(context);

            applicationInfoDaoWrapper.removePackages(updatedAppList);
        }
    }

    public static boolean isSettingsAccessSystemLevel(Context context) {
        SharedDataWrapper preferences = PrefsHelper.getPreferences(context, "policyMiscPrefs", Context.MODE_PRIVATE);

        // Any stored level other than SYSTEM, or the NONE default when nothing is stored, gives
        // false.
        String settingsAccessLevel = preferences.getStringOrDefault("settingsAccessLevel", PolicyConstants.DeviceOwnerType.NONE.name());

        return "SYSTEM".equals(settingsAccessLevel);
    }

    static boolean isOtaInstallDisabled(Context context) {
        Logger.debug(TAG, "needsOtaDisabled: called");
        // The blueprint object is cast to DeviceUpdatePolicy; when present, its type alone decides
        // and the policy fallback is not read. Example: a blueprint type of TYPE_AUTOMATIC returns
        // false even if the security policy says TYPE_INSTALL_DISABLED.
        DeviceUpdatePolicy deviceUpdatePolicy = (DeviceUpdatePolicy) BlueprintRepository.getInstance(context).getObjectByName("system_updates");

        if (deviceUpdatePolicy != null) {
            Logger.debug(TAG, "needsOtaDisabled: device update policy in blueprint = " + deviceUpdatePolicy);
            return "TYPE_INSTALL_DISABLED".equals(deviceUpdatePolicy.getType());
        }

        deviceUpdatePolicy = getSystemUpdatePolicy(context);

        if (deviceUpdatePolicy != null) {
            Logger.debug(TAG, "needsOtaDisabled: deviceUpdatePolicy = " + deviceUpdatePolicy);
            return "TYPE_INSTALL_DISABLED".equals(deviceUpdatePolicy.getType());
        }
        return false;
    }
}
