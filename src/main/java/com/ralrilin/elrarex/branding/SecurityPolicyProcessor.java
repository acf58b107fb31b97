/*
 * Turns a SecurityPolicy blueprint into device-admin settings, and also offers static helpers for
 * password resets. A processor is built from the policy and a context, and it caches the admin
 * component and the DevicePolicyManager. apply then sets the system update policy and the
 * permission policy on M and later, then the password quality and minimum length, then the factory
 * reset protection accounts on Lollipop and later. Each applied part is published on the
 * SECURITY_STATUS event bus topic. The reset-token helpers share two flags and a Base64 token in
 * one preferences store: needsResetPasswordToken creates and stores a token while the one-time
 * flag is unset, and resetPasswordWithToken later decodes that stored form.
 */
package com.ralrilin.elrarex.branding;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.observer.EventBus;
import com.ralrilin.elrarex.constants.PasswordQualities;
import com.ralrilin.elrarex.models.device_template.blueprint.DevicePasswordPolicy;
import com.ralrilin.elrarex.models.device_template.blueprint.DeviceUpdatePolicy;
import com.ralrilin.elrarex.models.device_template.blueprint.SecurityPolicy;
import com.ralrilin.elrarex.receivers.AdminReceiver;
import com.ralrilin.elrarex.utils.BluebirdUtils;
import com.ralrilin.elrarex.utils.CSDKUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExtensionsKt;
import com.ralrilin.elrarex.utils.PolicyUtils;

import com.elrarex.knox.KnoxUtils;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.elrarex.R;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Objects;

public class SecurityPolicyProcessor {
    private static final String TAG = "SecurityPolicyProcessor";

    /**
     * Blueprint read by apply; the local SystemUpdatePolicy declared inside apply shadows this
     * name only within the update-policy block.
     */
    private SecurityPolicy policy;
    private Context context;
    private ComponentName adminComponent;
    private DevicePolicyManager devicePolicyManager;

    public SecurityPolicyProcessor(SecurityPolicy policy, Context context) {
        this.context = context;
        this.policy = policy;
        // Resolved once here, so every DevicePolicyManager call in apply targets the same admin
        // component.
        adminComponent = DpcUtils.getAdminComponent(context);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Called only after the platform has accepted a token. Returns true when the keyguard is
     * already secure, leaving the one-time flag unset so the next check takes the creation path
     * again. Otherwise it marks the one-time process as started and returns false.
     */
    private static boolean activatePasswordResetToken(Context context, SharedDataWrapper sharedDataWrapper) {
        boolean secure = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
        if (secure) {
            Logger.debug(TAG, "resetPasswordToken: Existing password found. Provide the existing password");
            return true;
        }
        Logger.debug(TAG, "resetPasswordToken: Reset Password Token Activated.");
        sharedDataWrapper.edit().putBoolean("ONE_TIME_RESET_PASSWORD_TOKEN_PROCESS", true);
        // A missing entry defaults to true, so the password is cleared only when a previous reset
        // was recorded as unsuccessful.
        if (!sharedDataWrapper.getBooleanOrDefault("IS_LAST_PASSWORD_RESET_OPERATION_SUCCESSFUL", true)) {
            Logger.debug(TAG, "resetPasswordToken: last password reset operation was unsuccessful: clearing password");
            PolicyUtils.clearPassword(context);
        }
        return false;
    }

    /**
     * Has three outcomes: return at once when isCSDKSupported reports true; process the CSDK
     * features when activation is already in place; otherwise request activation, without
     * processing any features in this call.
     */
    private void applyCsdkUpdates() {
        if (CSDKUtils.isCSDKSupported(context)) {
            Logger.info(TAG, "applyCSDKUpdates: CSDK not supported");
            return;
        }

        if (CSDKUtils.isCSDKActivated(context)) {
            // CSDK is now activated, apply features
            Logger.info(TAG, "applyCSDKUpdates: CSDK is activated, processing features");
            CSDKUtils.processCSDKFeatures(context);
            return;
        }

        Logger.info(TAG, "applyCSDKUpdates: CSDK is not activated, activating");
        CSDKUtils.requestCSDKActivation(context);

    }

    /**
     * Below Android R every quality accepts a minimum length. From R on, only qualities listed by
     * PasswordQualities do, so a quality absent from that list leaves the device's previous
     * minimum untouched.
     */
    private boolean isMinimumLengthApplicable(String passwordQuality) {
        return
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
                PasswordQualities.getPasswordQualities().contains(passwordQuality);
    }

    /**
     * Returns false if DPM is unavailable, if the platform refuses the token, or on any exception.
     * The token is stored Base64-encoded under RESET_PASSWORD_TOKEN so resetPasswordWithToken can
     * decode it later.
     */
    private static boolean createResetPasswordToken(Context context, SharedDataWrapper sharedDataWrapper) {
        Logger.debug(TAG, "resetPasswordToken: Reset Password Token Creation Started");

        // The bytes come from generateResetToken, which yields null when the algorithm is
        // unavailable. Any exception thrown by the platform call below is caught and reported as
        // false.
        byte[] tokenBytes = generateResetToken();
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager == null) {
            return false;
        }
        try {
            boolean success = devicePolicyManager.setResetPasswordToken(
                    AdminReceiver.getComponentName(context), tokenBytes);
            if (!success) {
                Logger.error(TAG, "resetPasswordToken: Error Setting Reset Password Token");
                return false;
            }
            // Stored only after the platform accepts the token, so the saved value is one the
            // admin has registered.
            String tokenBase64 = ExtensionsKt.encodeBase64(tokenBytes);
            sharedDataWrapper.edit().putString("RESET_PASSWORD_TOKEN", tokenBase64);
            // On the creation path, this result is what needsResetPasswordToken reports.
            return activatePasswordResetToken(context, sharedDataWrapper);
        } catch (Exception e) {
            Logger.error(TAG, "resetPasswordToken: Error Setting Reset Password Token: " + e);
            return false;
        }
    }

    private static byte[] generateResetToken() {
        byte[] tokenBytes = null;
        try {
            // Asks the SHA1PRNG provider for 32 bytes (256 bits). On NoSuchAlgorithmException the
            // error is logged and null is returned.
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            tokenBytes = random.generateSeed(32);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "resetPasswordToken: Error generating random token " + e);
        }
        return tokenBytes;
    }

    /**
     * Reset tokens need API 26, so older devices report false without reading or writing
     * preferences.
     */
    public static boolean needsResetPasswordToken(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        return canStartResetPasswordToken(context);
    }

    /**
     * Maps the three known strings onto the platform constants. Any other non-null string skips
     * the DPM call but still logs the current policy and publishes the raw string. A null
     * permission policy does nothing at all.
     */
    public static void applyPermissionPolicy(DevicePolicyManager devicePolicyManager, ComponentName
            componentName, SecurityPolicy securityPolicy) {
        if (securityPolicy.getPermissionPolicy() != null) {
            switch (securityPolicy.getPermissionPolicy()) {
                case "PERMISSION_POLICY_PROMPT":
                    devicePolicyManager.setPermissionPolicy(componentName, DevicePolicyManager.PERMISSION_POLICY_PROMPT);
                    break;
                case "PERMISSION_POLICY_AUTO_GRANT":
                    devicePolicyManager.setPermissionPolicy(componentName, DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT);
                    break;
                case "PERMISSION_POLICY_AUTO_DENY":
                    devicePolicyManager.setPermissionPolicy(componentName, DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY);
                    break;
            }
            Logger.debug(TAG, "processPermissionPolicy: DevicePolicyManager permission policy is set to " +
                    devicePolicyManager.getPermissionPolicy(componentName));
            EventBus.publish("SECURITY_STATUS", ExtensionsKt.toPair("permission_policy", securityPolicy.getPermissionPolicy()));
        }
    }

    /**
     * Static entry point for callers that have no processor; below M it returns before any system
     * service lookup.
     */
    public static void applyPermissionPolicyIfSupported(Context context, SecurityPolicy securityPolicy) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return; // Nothing left to do
        }
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = DpcUtils.getAdminComponent(context);
        applyPermissionPolicy(devicePolicyManager, adminComponent, securityPolicy);
    }

    /**
     * Uses the legacy resetPassword with flags 0. requireNonNull throws NullPointerException if
     * DpcUtils yields no manager. On success a local PASSWORD_RESET broadcast is sent and then
     * onSuccess runs; on failure the localized message goes to onFailure.
     */
    public static void resetPassword(Context context, String newPassword, AbstractExecuter.Callback callback) {
        if (Objects.requireNonNull(DpcUtils.getDevicePolicyManager(context)).resetPassword(newPassword, 0)) {
            Logger.debug(TAG, "Password Reset Success");
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CommonConstants.DpcEvent.PASSWORD_RESET.name()));
            callback.onSuccess();
        } else {
            String errorMsg = context.getString(R.string.reset_password_error_message);
            Logger.error(TAG, "Password Reset Unsuccessful: " + errorMsg);
            callback.onFailure(errorMsg);
        }
    }

    /**
     * Decides whether a token still needs activation. With the one-time flag unset, it creates a
     * token. Once the flag is set, it returns false when the manager is missing, the token is
     * already active, or the device lacks a secure lock screen. It returns true only for an
     * inactive token on capable hardware. A null PackageManager skips the feature check and lands
     * on true.
     */
    private static boolean canStartResetPasswordToken(Context context) {
        SharedDataWrapper sharedDataWrapper = PrefsHelper.getPreferences(context,
                "esperSettingsAppPrefs", Context.MODE_PRIVATE);
        boolean resetPasswordTokenProcess =
                sharedDataWrapper.getBooleanOrDefault("ONE_TIME_RESET_PASSWORD_TOKEN_PROCESS", false);
        if (!resetPasswordTokenProcess) {
            Logger.debug(TAG, "Reset Password Token Generation and Activation Process Started");
            return createResetPasswordToken(context, sharedDataWrapper);
        }
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager == null) {
            return false;
        }
        ComponentName componentName = DpcUtils.getAdminComponent(context);
        boolean tokenActive = devicePolicyManager.isResetPasswordTokenActive(componentName);
        if (tokenActive) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && !packageManager.hasSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN)) {
            Logger.debug(TAG, "resetPasswordTokenGenerationProcess: Feature is missing");
            return false;
        }
        Logger.debug(TAG, "resetPasswordTokenGenerationProcess: Reset Password Token inactive");
        return true;
    }

    public static void resetPasswordWithToken(Context context, String resetToken, String newPassword, AbstractExecuter.Callback callback) {
        // Expects the Base64 string stored by createResetPasswordToken; the platform accepts the
        // reset only if the decoded bytes match the registered token.
        byte[] resetTokenBytes = ExtensionsKt.decodeToBase64(resetToken);
        if (Objects.requireNonNull(DpcUtils.getDevicePolicyManager(context))
                .resetPasswordWithToken(
                        AdminReceiver.getComponentName(context),
                        newPassword,
                        resetTokenBytes,
                        0)) {
            Logger.debug(TAG, "Password Reset Success");
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CommonConstants.DpcEvent.PASSWORD_RESET.name()));
            callback.onSuccess();
        } else {
            String errorMsg = context.getString(R.string.reset_password_error_message);
            Logger.error(TAG, "Password Reset Unsuccessful: " + errorMsg);
            callback.onFailure(errorMsg);
        }
    }


    /**
     * Applies the blueprint in a fixed order: update and permission policies on M and later, then
     * password settings on every version, then FRP on Lollipop and later. Each section publishes
     * its own SECURITY_STATUS pair.
     */
    public void apply() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (policy.getSystemUpdatePolicy() != null) {
                DeviceUpdatePolicy deviceUpdatePolicy = policy.getSystemUpdatePolicy();

                // Stays null unless a case picks a platform policy; null means no
                // setSystemUpdatePolicy call and no device_update_policy event.
                SystemUpdatePolicy policy = null;
                // The type must be non-null, because a String switch on null throws
                // NullPointerException; unknown strings fall to default and leave the policy null.
                switch (deviceUpdatePolicy.getType()) {
                    case "TYPE_INSTALL_AUTOMATIC":
                        // Enable OTA Updates
                        BluebirdUtils.setBluebirdUpdatePolicy(context, false);
                        KnoxUtils.setKnoxUpdatePolicy(context, true);
                        policy = SystemUpdatePolicy.createAutomaticInstallPolicy();

                        // Enable OTA via CSDK.
                        applyCsdkUpdates();
                        break;

                    case "TYPE_INSTALL_DISABLED":
                        // Are we on a Bluebird enabled device with OTA updates enabled?
                        if (BluebirdUtils.setBluebirdUpdatePolicy(context, true)) {
                            LoggerKt.logFailure("processPolicy: OTA Updates Disabled Through Bluebird SDK",
                                    FailureEvents.systemAccessFailure(TAG, "Policy", "Security Settings"));
                            break;
                        }

                        // Are we on a Knox device?
                        if (KnoxUtils.setKnoxUpdatePolicy(context, false)) {
                            LoggerKt.logFailure("processPolicy: OTA Updates Disabled Through Knox",
                                    FailureEvents.systemAccessFailure(TAG, "Policy", "Security Settings"));
                            break;
                        }

                        // Without CSDK, updates can only be postponed.
                        if (CSDKUtils.isCSDKSupported(context)) {
                            LoggerKt.logFailure("processPolicy: disabling system updates not supported, postponing",
                                    FailureEvents.unsupportedOperationFailure(TAG, "Policy", "Security Settings"));
                            policy = SystemUpdatePolicy.createPostponeInstallPolicy();
                            break;
                        }

                        // Leave the update policy to CSDK.
                        applyCsdkUpdates();
                        break;

                    case "TYPE_INSTALL_WINDOWED":
                        // We will enable system updates via Knox SDK if it is available.
                        KnoxUtils.setKnoxUpdatePolicy(context, true);
                        // Set system update policy through AndroidAPIs.
                        if (deviceUpdatePolicy.getMaintenanceWindowStart() != null &&
                                deviceUpdatePolicy.getMaintenanceWindowEnd() != null) {
                            int startTime = deviceUpdatePolicy.getMaintenanceWindowStart();
                            int endTime = deviceUpdatePolicy.getMaintenanceWindowEnd();
                            // Window values are minutes after midnight, so 120 and 240 give a
                            // 02:00 to 04:00 window. Both must lie in 0 to 1439.
                            if (startTime >= 0 && startTime < 1440 && endTime >= 0 && endTime < 1440) {
                                policy = SystemUpdatePolicy.createWindowedInstallPolicy(startTime, endTime);
                            } else {
                                LoggerKt.logFailure("processPolicy: maintenance window params are invalid",
                                        FailureEvents.handledRuntimeExceptionFailure(TAG, "Policy", "Security Settings"));
                            }
                        } else {
                            LoggerKt.logFailure("processPolicy: maintenance window params absent",
                                    FailureEvents.handledRuntimeExceptionFailure(TAG, "Policy", "Security Settings"));
                        }
                        // Check if CSDK APIS should be activated. This is required for devices with CSDK support
                        // But the CSDK capabilities are not activated.
                        applyCsdkUpdates();
                        break;

                    case "TYPE_POSTPONE":
                        KnoxUtils.setKnoxUpdatePolicy(context, true);
                        policy = SystemUpdatePolicy.createPostponeInstallPolicy();
                        // Check if CSDK APIS should be activated. This is required for devices with CSDK support
                        // But the CSDK capabilities are not activated.
                        applyCsdkUpdates();
                        break;

                    default:
                        LoggerKt.logFailure("processPolicy: invalid system update policy",
                                FailureEvents.necessaryDataMissingFailure(TAG, "Policy", "Security Settings"));
                }

                // Unknown types and rejected or absent windows reach here with null, so the event
                // is published only when the platform call was made.
                if (policy != null) {
                    devicePolicyManager.setSystemUpdatePolicy(adminComponent, policy);
                    EventBus.publish("SECURITY_STATUS", ExtensionsKt.toPair("device_update_policy", deviceUpdatePolicy));
                }
            } else {
                LoggerKt.logFailure("processPolicy: system update policy absent",
                        FailureEvents.handledRuntimeExceptionFailure(TAG, "Policy", "Security Settings"));
            }

            // Here policy is the SecurityPolicy field again, since the shadowing local went out of
            // scope with its block.
            applyPermissionPolicy(devicePolicyManager, adminComponent, policy);
        }

        // Records only what was actually applied, and becomes the device_password_policy event
        // even when the blueprint has no password policy.
        DevicePasswordPolicy appliedPasswordPolicy = new DevicePasswordPolicy();
        if (policy.getDevicePasswordPolicy() != null) {
            DevicePasswordPolicy devicePasswordPolicy = policy.getDevicePasswordPolicy();
            if (devicePasswordPolicy != null) {
                String passwordQuality = devicePasswordPolicy.getPasswordQuality();
                Logger.debug(TAG, "processPolicy: passwordQuality = " + passwordQuality);
                appliedPasswordPolicy.setPasswordQuality(passwordQuality);
                // passwordQuality must be non-null for this String switch. An unknown value sets
                // no quality but is still recorded in appliedPasswordPolicy.
                switch (passwordQuality) {
                    case "PASSWORD_QUALITY_COMPLEX":
                        devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
                        break;
                    case "PASSWORD_QUALITY_ALPHABETIC":
                        devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
                        break;
                    case "PASSWORD_QUALITY_ALPHANUMERIC":
                        devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
                        break;
                    case "PASSWORD_QUALITY_BIOMETRIC_WEAK":
                        devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK);
                        break;
                    case "PASSWORD_QUALITY_NUMERIC":
                        devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
                        break;
                    case "PASSWORD_QUALITY_SOMETHING":
                        devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
                        break;
                    case "PASSWORD_QUALITY_UNSPECIFIED":
                        devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                        try {
                            // The minimum length is reset to 0 only up to Q. A failure here is
                            // logged and does not stop the password from being cleared.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                devicePolicyManager.setPasswordMinimumLength(adminComponent, 0);
                            }
                        } catch (Exception e) {
                            Logger.errorWithThrowable(TAG, "processPolicy: Failure in setPasswordMinimumLength", e);
                        }
                        PolicyUtils.clearPassword(context);
                        break;
                    case "PASSWORD_QUALITY_NUMERIC_COMPLEX":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX);
                        }
                        break;
                }

                // On R or later with a quality not listed by PasswordQualities, neither the device
                // length nor the reported length is set. When the check passes, a missing length
                // becomes 0 on both the device and the reported policy.
                if (isMinimumLengthApplicable(passwordQuality)) {
                    if (devicePasswordPolicy.getMinimumPasswordLength() != null) {
                        devicePolicyManager.setPasswordMinimumLength(adminComponent, devicePasswordPolicy.getMinimumPasswordLength());
                        appliedPasswordPolicy.setMinimumPasswordLength(devicePasswordPolicy.getMinimumPasswordLength());
                    } else {
                        devicePolicyManager.setPasswordMinimumLength(adminComponent, 0);
                        appliedPasswordPolicy.setMinimumPasswordLength(0);
                    }
                }

            } else {
                devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                PolicyUtils.clearPassword(context);
                appliedPasswordPolicy.setPasswordQuality("PASSWORD_QUALITY_UNSPECIFIED");
            }
        } else {
            // With no password policy, the quality drops to unspecified and any existing password
            // is cleared.
            devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            PolicyUtils.clearPassword(context);
            appliedPasswordPolicy.setPasswordQuality("PASSWORD_QUALITY_UNSPECIFIED");
        }

        EventBus.publish("SECURITY_STATUS", ExtensionsKt.toPair("device_password_policy", appliedPasswordPolicy));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] accounts = this.policy.getFrpAccountIds();
            // A null or empty list disables FRP; a non-empty list enables it for those account
            // ids.
            if (accounts == null || accounts.length == 0) {
                Logger.debug(TAG, "processPolicy: clearing FRP data");
                DpcUtils.disableFrp(context);
            } else {
                Logger.debug(TAG, "processPolicy: applying FRP");
                DpcUtils.enableFrp(context, accounts);
            }

            // Null is reported as an empty array, so the event never carries null.
            EventBus.publish("SECURITY_STATUS", ExtensionsKt.toPair("frp_googles", accounts == null ? new String[]{} : accounts));
        }
    }
}
