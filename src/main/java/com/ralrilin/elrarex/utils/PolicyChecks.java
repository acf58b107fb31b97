/*
 * Static yes/no capability checks that decide whether device features are usable. Each answer
 * comes from the API level, Build.MODEL, PackageManager features, the local or template device
 * policy, a feature-flag preference, or probes on SupervisorManager, SupervisorShellManager,
 * KnoxUtils, ZebraUtils and RemoteControlFeature. The class keeps no state and caches nothing, so
 * callers may invoke the checks in any order. When an input is missing, such as a null
 * PackageManager, device policy or ADB flag, the check answers true rather than false. Several
 * public methods are aliases that evaluate the same expression under different names.
 */
package com.ralrilin.elrarex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.logging2.Logger;
import com.elrarex.knox.KnoxUtils;
import com.ralrilin.elrarex.feature.provider.RemoteControlFeature;
import com.ralrilin.elrarex.manager.SupervisorManager;
import com.ralrilin.elrarex.manager.SupervisorShellManager;
import com.ralrilin.elrarex.models.device_template.DevicePolicy;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import manufacturer.ZebraUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PolicyChecks {

    /**
     * Log tag for the debug lines written when a null input forces a true answer.
     */
    private static final String TAG = "FeatureConfig";

    // Wi-Fi related checks
    public static boolean isWifiSupported(Context context) {
        // isWifiSupported, isWifiEnabledAllowed and isWifiFeatureUsable all return hasWifiHardware
        // unchanged.
        return hasWifiHardware(context);
    }

    public static boolean isWifiEnabledAllowed(Context context) {
        return hasWifiHardware(context);
    }

    public static boolean isWifiFeatureUsable(Context context) {
        return hasWifiHardware(context);
    }

    public static boolean hasWifiHardware(Context context) {
        PackageManager pm = context.getPackageManager();
        // With no PackageManager the hardware cannot be queried, so the check defaults to true
        // instead of reporting Wi-Fi as absent.
        if (pm == null) {
            Logger.debug(TAG, "wiFiSupported: PackageManager is null, returning true");
            return true;
        }
        return pm.hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /**
     * True on every release below API 26. From API 26 on, it depends on
     * SupervisorManager.isWifiTetheringSupported.
     */
    public static boolean isPreOreoOrSupervisorSupported(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || SupervisorManager.isWifiTetheringSupported(context);
    }

    // ADB-related
    public static boolean isAdbSupported(Context context) {
        // Below API 21 ADB is reported unsupported before any policy is read.
        if (!isLollipopOrLater()) {
            return false;
        }

        // The locally stored policy wins, and the template policy is read only when there is no
        // local one.
        DevicePolicy policy = PolicyUtils.getLocalDevicePolicy(context);
        if (policy == null) {
            policy = PolicyUtils.getTemplateDevicePolicy(context);
        }

        // A missing policy and a policy with no ADB setting are treated alike. Example:
        // getAdbDisabled() returning TRUE gives false, FALSE gives true, and null gives true.
        Boolean adbDisabled = (policy != null) ? policy.getAdbDisabled() : null;
        if (adbDisabled == null) {
            Logger.debug(TAG, "adbSupported: device policy or adb disabled is null, returning true");
            return true;
        }
        return !adbDisabled;
    }

    public static boolean isKioskModeSupported(Context context) {
        // The answer comes from the app-downgrade probe, not from any kiosk setting.
        return SupervisorShellManager.isAppDowngradeSupported(context);
    }

    // API Level Checks
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isBluetoothSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Logger.debug(TAG, "bluetoothSupported: PackageManager is null, returning true");
            return true;
        }
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public static boolean isSupportedOnNougatOrLater(Context context) {
        // The bug-report probe runs first, so it is called even on API 24 and above, where the
        // version test alone would already give true.
        return isDeviceFeatureEnabled(context) || isNougatOrLater();
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isDeviceFeatureEnabled(Context context) {
        return SupervisorShellManager.isBugreportSupported(context);
    }

    // Settings & security
    public static boolean canWriteSettings(Context context) {
        // When the required permissions are present, no further check is needed.
        if (!SupervisorManager.lacksRequiredPermissions(context)) {
            return true;
        }
        // Settings.System.canWrite exists only from API 23, so on API 22 and below the runtime
        // check is skipped and the answer is true.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        return Settings.System.canWrite(context);
    }

    public static boolean isProfileActive(Context context) {
        // The result is the mobile-data probe; nothing about a profile is checked here.
        return SupervisorManager.isMobileDataSupported(context);
    }

    public static boolean isKnoxSupported(Context context) {
        // Any one of the three probes is enough, and evaluation stops at the first true, so later
        // probes are not called.
        return KnoxUtils.isKnoxActivated(context)
                || ZebraUtils.isRemoteControlSupported(context)
                || SupervisorManager.isKeyInjectionSupported(context);
    }

    // Lollipop checks
    public static boolean isLollipopSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // Archos special cases
    public static boolean isArchosLegacyDevice() {
        // Returns true only on API 21 or 22 together with an exact, case-sensitive match of
        // Build.MODEL against the single listed model string.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                && Collections.singletonList("Archos 101e Neon").contains(Build.MODEL);
    }

    // Lenovo Tablet Checks
    public static boolean isLenovoTabX605Device() {
        // Requires API 28 exactly, so the same model strings on any other release return false.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P &&
                Arrays.asList("Lenovo TB-X605F", "Lenovo TB-X605X").contains(Build.MODEL);
    }

    public static boolean isLenovoTabletModel() {
        // Unlike isLenovoTabX605Device, this ignores the API level and accepts a third model
        // string; the set is rebuilt on every call.
        Set<String> setOfLenovoTabs = new HashSet<>(Arrays.asList("Lenovo TB-X605F", "Lenovo TB-X605X", "Lenovo TB-8505FS"));
        return setOfLenovoTabs.contains(Build.MODEL);
    }

    public static boolean isSecureSettingsAllowed(Context context) {
        return SupervisorManager.isNotificationManagementSupported(context);
    }

    public static boolean isNougatOrSettingsAllowed(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || SupervisorManager.isRebootSupported(context);
    }

    public static boolean isRemoteControlSupported(Context context) {
        // isRemoteControlAllowed evaluates the identical chain, so the two always agree.
        return KnoxUtils.isKnoxActivated(context)
                || ZebraUtils.isRemoteControlSupported(context)
                || SupervisorManager.isGestureSupported(context)
                || isAccessibilityRemoteControlEnabled(context);
    }

    public static boolean isRemoteControlAllowed(Context context) {
        return KnoxUtils.isKnoxActivated(context)
                || ZebraUtils.isRemoteControlSupported(context)
                || SupervisorManager.isGestureSupported(context)
                || isAccessibilityRemoteControlEnabled(context);
    }

    public static boolean isAccessibilityBlocked(Context context) {
        // This is the remote-control chain with the gesture probe replaced by a permission test:
        // having the required permissions makes the result true on its own. isAccessibilityAllowed
        // returns the same expression.
        return KnoxUtils.isKnoxActivated(context)
                || ZebraUtils.isRemoteControlSupported(context)
                || !SupervisorManager.lacksRequiredPermissions(context)
                || isAccessibilityRemoteControlEnabled(context);
    }

    public static boolean isAccessibilityAllowed(Context context) {
        return KnoxUtils.isKnoxActivated(context)
                || ZebraUtils.isRemoteControlSupported(context)
                || !SupervisorManager.lacksRequiredPermissions(context)
                || isAccessibilityRemoteControlEnabled(context);
    }

    private static boolean isAccessibilityRemoteControlEnabled(Context context) {
        // The preference file is opened on every call, even on API levels where the version test
        // below already makes the result false.
        SharedDataWrapper featureFlagPrefs = PrefsHelper.getPreferences(context, "featureFlagPrefs", Context.MODE_PRIVATE);
        // The API 24 test comes first, so the flag and RemoteControlFeature are consulted only on
        // Nougat or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && featureFlagPrefs.getBoolean("isAccessibilityRemoteControlSupportedFeatureFlag") && RemoteControlFeature.isRemoteControlAvailable(context);
    }

    public static boolean isLollipopOrLaterContext(Context context) {
        // The context argument is unused; the result depends only on the API level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // Archos model adjustments for M and above
    public static boolean isArchosModelSupported(Context context) {
        // API 23 and above always qualify; below that, only the listed model qualifies, and only
        // when app management is supported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ||
                (Collections.singletonList("Archos 101e Neon").contains(Build.MODEL) &&
                        SupervisorManager.isAppManagementSupported(context));
    }

    public static boolean isPrivilegedSupported(Context context) {
        // Any one of four routes is enough: the required permissions are present, KnoxUtils
        // reports both supported and activated, the app is platform-signed, or the device runs API
        // 28 or later.
        return !SupervisorManager.lacksRequiredPermissions(context)
                || (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context))
                || CommonsUtils.isSignedByPlatform(context, context.getPackageName())
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
