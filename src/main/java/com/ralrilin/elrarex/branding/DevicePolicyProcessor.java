/*
 * Applies a DevicePolicy model to the device as the DPC admin component, mainly through
 * DevicePolicyManager user restrictions and direct admin calls. processPolicy walks the policy's
 * flags one by one. It turns each nullable Boolean into a plain boolean, applies it only on SDK
 * levels that support it, and publishes the result on the "SYSTEM_STATUS" EventBus channel. Most
 * flags go through setUserRestriction, where true adds a restriction and false clears it. The
 * constructor resolves the admin component and manager once, and every method reuses them; the
 * smaller public methods set single restrictions outside processPolicy.
 */
package com.ralrilin.elrarex.branding;

import static com.ralrilin.elrarex.utils.ExtensionsKt.toPair;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;

import com.elrarex.knox.KnoxUtils;
import com.ralrilin.observer.EventBus;
import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.dpcparams.DpcParams;
import com.ralrilin.elrarex.models.device_template.DevicePolicy;
import com.ralrilin.elrarex.utils.AdbUtils;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.CSDKUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.LauncherUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.logging2.Logger;
import remoteconfig.RemoteManager;

/**
 * Holds one policy and the context it is applied in, so a new instance is needed for each policy
 * to apply.
 */
public class DevicePolicyProcessor {
    private final String logTag = "DevicePolicyProcessor";
    private final Context context;
    /**
     * May be null; processPolicy then skips every policy-driven step and runs only its trailing
     * fixed restrictions.
     */
    private final DevicePolicy policy;
    /**
     * Admin component that every DevicePolicyManager call in this class passes, so restrictions
     * are recorded against this admin.
     */
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    /**
     * Resolves the admin component and DevicePolicyManager eagerly, so later methods need no
     * further context lookups.
     */
    public DevicePolicyProcessor(DevicePolicy policy, Context context) {
        this.context = context;
        this.policy = policy;
        this.adminComponent = DpcUtils.getAdminComponent(context);
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Sets the restriction one way only, with no matching way to clear it; processPolicy can clear
     * it again from the policy's nfcBeamDisabled value.
     */
    public void disallowNfcBeam() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Logger.debug(logTag, "disallowNFCBeam: Disabling NFC");
            setUserRestriction(UserManager.DISALLOW_OUTGOING_BEAM, true);
        }
    }

    /**
     * Sets DISALLOW_SAFE_BOOT unconditionally on M and later; a later processPolicy call may clear
     * it if safeBootDisabled is false or null.
     */
    public void disallowSafeBoot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Logger.debug(logTag, "disallowSafeBoot: Disabling Safe Boot");
            setUserRestriction(UserManager.DISALLOW_SAFE_BOOT, true);
        }
    }

    /**
     * Flags are applied in a fixed order. A null Boolean counts as false, so a missing field
     * clears its restriction rather than leaving it alone; for example, a null getCameraDisabled()
     * leads to setCameraDisabled(false) and publishes camera_disabled=false.
     */
    public void processPolicy() {
        if (policy != null && context != null) {
            // Records the store-disable choice in the private "currentAppDetails" preferences
            // before the app is hidden or shown.
            SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE);
            if (policy.getDisablePlayStore() != null && policy.getDisablePlayStore()) {
                prefs.edit().putBoolean("disablePlayStore", true);
                AppUtils.setPlayStoreState(context, "HIDE");
            } else {
                prefs.edit().putBoolean("disablePlayStore", false);
                AppUtils.setPlayStoreState(context, "SHOW");
            }
            EventBus.publish("SYSTEM_STATUS", toPair("disable_play_store",
                    policy.getDisablePlayStore() != null && policy.getDisablePlayStore()));

            // Factory reset is handled in layers: a remote hard-key setting, then the user
            // restriction, then a second remote setting for the vendor-specific call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean allowFactoryReset = RemoteManager.getInstance(context)
                        .getBoolean("esper.dpc.android.settings.csdkAllowHardKeyFactoryReset", true);


                // With the remote flag false, hard-key reset is turned off. With it true or absent
                // (default true), the code only ensures CSDK activation is requested, without
                // re-enabling hard-key reset.
                if (!allowFactoryReset) {
                    CSDKUtils.setHardKeyReset(context, Boolean.FALSE);
                } else {
                    if (!CSDKUtils.isCSDKActivated(context)) {
                        CSDKUtils.requestCSDKActivation(context);
                    }
                }

                setUserRestriction(UserManager.DISALLOW_FACTORY_RESET, policy.getFactoryResetDisabled() != null &&
                        policy.getFactoryResetDisabled());

                // When the policy disables reset, the vendor call blocks reset only if the remote
                // knoxAllowFactoryReset flag is false. When the policy does not disable reset, the
                // vendor call always allows it.
                if (policy.getFactoryResetDisabled() != null && policy.getFactoryResetDisabled()) {
                    boolean allowKnoxFactoryReset = RemoteManager.getInstance(context)
                            .getBoolean("esper.dpc.knoxSettings.knoxAllowFactoryReset", true);


                    if (!allowKnoxFactoryReset) {
                        KnoxUtils.allowFactoryReset2(context, false);
                    }
                } else {
                    KnoxUtils.allowFactoryReset2(context, true);
                }

                EventBus.publish("SYSTEM_STATUS", toPair("factory_reset_disabled",
                        policy.getFactoryResetDisabled() != null && policy.getFactoryResetDisabled()));
            }

            // Keyguard and status bar use direct DevicePolicyManager calls rather than user
            // restrictions, and both are applied only on M and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean disabled = policy.getKeyguardDisabled() != null
                        && policy.getKeyguardDisabled();
                devicePolicyManager.setKeyguardDisabled(adminComponent, disabled);
                EventBus.publish("SYSTEM_STATUS",
                        toPair("keyguard_disabled", disabled));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean disabled = policy.getSafeBootDisabled() != null
                        && policy.getSafeBootDisabled();
                setUserRestriction(UserManager.DISALLOW_SAFE_BOOT, disabled);
                EventBus.publish("SYSTEM_STATUS",
                        toPair("safe_boot_disabled", disabled));
            }
            // Lock-task features are reapplied on every policy run, between the safe-boot and
            // status-bar steps.
            DpcUtils.applyLockTaskFeatures(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean disabled = policy.getStatusBarDisabled() != null
                        && policy.getStatusBarDisabled();
                devicePolicyManager.setStatusBarDisabled(adminComponent, disabled);
                EventBus.publish("SYSTEM_STATUS",
                        toPair("status_bar_disabled", disabled));
            }
            // Camera has no SDK gate here, unlike the other flags; `disabled` is then reused for
            // each later flag.
            boolean disabled = policy.getCameraDisabled() != null && policy.getCameraDisabled();
            devicePolicyManager.setCameraDisabled(adminComponent, disabled);
            EventBus.publish("SYSTEM_STATUS", toPair("camera_disabled", disabled));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                disabled = policy.getScreenshotDisabled() != null && policy.getScreenshotDisabled();
                devicePolicyManager.setScreenCaptureDisabled(adminComponent, disabled);
                EventBus.publish("SYSTEM_STATUS", toPair("screenshot_disabled", disabled));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AdbUtils.setDebuggingFeaturesDisabled(context, policy.getAdbDisabled() != null && policy.getAdbDisabled());
            }

            // usbConnectivityDisabled is applied through DISALLOW_MOUNT_PHYSICAL_MEDIA, so it
            // blocks mounting of external media.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                disabled = policy.getUsbConnectivityDisabled() != null && policy.getUsbConnectivityDisabled();
                setUserRestriction(UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA, disabled);
                EventBus.publish("SYSTEM_STATUS", toPair("usb_connectivity_disabled", disabled));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                disabled = policy.getUsbFileTransferDisabled() != null && policy.getUsbFileTransferDisabled();
                setUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER, disabled);
                EventBus.publish("SYSTEM_STATUS", toPair("usb_file_transfer_disabled", disabled));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                disabled = policy.getTetheringDisabled() != null && policy.getTetheringDisabled();
                setUserRestriction(UserManager.DISALLOW_CONFIG_TETHERING, disabled);
                EventBus.publish("SYSTEM_STATUS", toPair("tethering_disabled", disabled));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                disabled = policy.getAppUninstallDisabled() != null && policy.getAppUninstallDisabled();
                setUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS, disabled);
                EventBus.publish("SYSTEM_STATUS", toPair("app_uninstall_disabled", disabled));
            }
            // On P and later, date/time uses DISALLOW_CONFIG_DATE_TIME. From LOLLIPOP up to but
            // not including P, it uses setAutoTimeRequired instead. Both paths publish the same
            // key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                disabled = policy.getDateTimeConfigDisabled() != null
                        && policy.getDateTimeConfigDisabled();
                setUserRestriction(UserManager.DISALLOW_CONFIG_DATE_TIME, disabled);
                EventBus.publish("SYSTEM_STATUS",
                        toPair("date_time_config_disabled", disabled));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                disabled = policy.getDateTimeConfigDisabled() != null
                        && policy.getDateTimeConfigDisabled();
                devicePolicyManager.setAutoTimeRequired(adminComponent, disabled);
                EventBus.publish("SYSTEM_STATUS",
                        toPair("date_time_config_disabled", disabled));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                disabled = policy.getSmsDisabled() != null && policy.getSmsDisabled();
                setUserRestriction(UserManager.DISALLOW_SMS, disabled);
                EventBus.publish("SYSTEM_STATUS", toPair("sms_disabled", disabled));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                disabled = policy.getNfcBeamDisabled() != null && policy.getNfcBeamDisabled();
                setUserRestriction(UserManager.DISALLOW_OUTGOING_BEAM, disabled);
                EventBus.publish("SYSTEM_STATUS", toPair("nfc_beam_disabled", disabled));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                disabled = policy.getOutgoingCallsDisabled() != null
                        && policy.getOutgoingCallsDisabled();
                setUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS, disabled);
                EventBus.publish("SYSTEM_STATUS",
                        toPair("outgoing_calls_disabled", disabled));
            }
            // Local app install goes through PolicyUtils.enforceUnknownSources instead of
            // setUserRestriction, and only on LOLLIPOP_MR1 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                disabled = policy.getDisableLocalAppInstall() != null
                        && policy.getDisableLocalAppInstall();
                PolicyUtils.enforceUnknownSources(context, disabled);
                EventBus.publish("SYSTEM_STATUS",
                        toPair("disable_local_app_install", disabled));
            }
            // ENSURE_VERIFY_APPS is cleared whenever a policy is present, whatever the policy's
            // fields say.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setUserRestriction(UserManager.ENSURE_VERIFY_APPS, false);
            }
            // Unlike the other flags, a null value here skips the step entirely, so the current
            // Settings app state is kept.
            if (policy.getEnableAndroidSettingsApp() != null) {
                PolicyUtils.setAndroidSettingsEnabled(context, policy.getEnableAndroidSettingsApp());
                EventBus.publish("SYSTEM_STATUS", toPair("enable_android_settings_app",
                        policy.getEnableAndroidSettingsApp()));
            }
            Logger.debug(logTag, "processPolicy: Esper settings policy started");
            // A separate settings processor then applies the same policy; the debug lines around
            // it mark where it starts and ends in the log.
            new EsperSettingsProcessor(context).applyPolicy(policy);
            Logger.debug(logTag, "processPolicy: Esper settings policy finished");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The applied assistant state comes from PolicyUtils.isGoogleAssistantDisabled,
                // while the published value is taken from the policy's getter.
                boolean googleAssistantDisabled = PolicyUtils.isGoogleAssistantDisabled(context);

                Logger.debug(logTag, "processPolicy: googleAssistantDisabled = " + googleAssistantDisabled);
                AppUtils.setGoogleAssistantDisabled(context, googleAssistantDisabled);

                EventBus.publish("SYSTEM_STATUS",
                        toPair("google_assistant_disabled",
                                policy.getGoogleAssistantDisabled()));
            }
            // Other launchers are suspended unless the device runs without a launcher; nothing
            // here resumes them.
            if (!DpcUtils.isLauncherLess(context)) {
                LauncherUtils.setOtherLaunchersSuspended(context, true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Bluetooth is the inverted case: bluetoothEnabled=false yields restriction true,
                // while true or null yields false, so a missing value clears the restriction.
                boolean bluetoothRestriction = policy.getBluetoothEnabled() != null
                        && !policy.getBluetoothEnabled();
                Logger.debug(logTag, "bluetoothRestriction: = " + bluetoothRestriction);
                setUserRestriction(UserManager.DISALLOW_BLUETOOTH, bluetoothRestriction);
                EventBus.publish("SYSTEM_STATUS", toPair("bluetoothState",
                        bluetoothRestriction));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Google account restrictions are reapplied with a null second argument on each
                // run.
                DpcUtils.enforceGoogleAccountRestrictions(context, null);
            }
        }
        // These last restrictions sit outside the policy/context check, so they run even when the
        // policy is null. DISALLOW_FUN is always set and "no_control_apps" always cleared on M and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setUserRestriction(UserManager.DISALLOW_FUN, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setUserRestriction("no_control_apps", false);
        }
    }

    /**
     * Gated on CommonsUtils.getSdkVersion() rather than Build.VERSION; DISALLOW_AIRPLANE_MODE
     * applies only on P and later.
     */
    public void setAirplaneModeRestricted(boolean restricted) {
        if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.P) {
            setUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE, restricted);
        }
    }

    /**
     * Changes the uninstall block only when it differs from the current state, which avoids a
     * redundant write. For example, shouldBlock=true with an already blocked package takes the
     * else branch and only logs.
     */
    public void setUninstallBlocked(String packageName, boolean shouldBlock) {
        if (devicePolicyManager == null || TextUtils.isEmpty(packageName)) {
            Logger.error(logTag, "setUninstallBlocked: Uninstall failed because devicePolicyManager or packageName is NULL");
            return;
        }

        try {
            // The admin component is looked up again here instead of using the field; it is
            // expected to be the same admin.
            ComponentName componentName = DpcUtils.getAdminComponent(this.context);
            // The else branch is taken both when the state already matches and when the SDK is
            // below LOLLIPOP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    !(shouldBlock == devicePolicyManager.isUninstallBlocked(componentName, packageName))) {
                devicePolicyManager.setUninstallBlocked(componentName, packageName, shouldBlock);
                Logger.debug(logTag, "setUninstallBlocked: " + packageName
                        + " uninstallation blocked set to: " + shouldBlock);
            } else {
                Logger.debug(logTag, "setUninstallBlocked: Package uninstallation is already blocked");
            }
        } catch (SecurityException e) {
            Logger.errorWithThrowable(logTag, "setUninstallBlocked: exception occurred", e);
        }
    }

    /**
     * Shared path for every restriction here: true adds and false clears the named UserManager key
     * for the admin component. Below LOLLIPOP it does nothing. Adding a key that is already set or
     * clearing one that is absent is harmless.
     */
    public void setUserRestriction(String userManagerKey, boolean disabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (disabled) {
                devicePolicyManager.addUserRestriction(adminComponent, userManagerKey);
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, userManagerKey);
            }
        }
    }

    /**
     * Wi-Fi configuration is blocked if either source asks for it. For example, a remote
     * disableWifi=false with DISABLE_WIFI_MODE=true gives true and adds DISALLOW_CONFIG_WIFI. Only
     * when both are false or absent is the restriction cleared.
     */
    public void applyWifiRestriction() {
        boolean disableWifi = RemoteManager.getInstance(context)
                .getBoolean("esper.dpc.android.settings.disableWifi", false);
        disableWifi = disableWifi
                || DpcParams.getBooleanParam(context, DpcParam.DISABLE_WIFI_MODE, false);
        setUserRestriction(UserManager.DISALLOW_CONFIG_WIFI, disableWifi);
    }
}
