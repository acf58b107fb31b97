/*
 * Applies device settings through a vendor policy manager obtained as the "blue_extended_policy"
 * system service. Every operation first calls initBlueBirdPolicyManager, which caches the manager
 * in one static field shared by all methods. Each then passes the admin component from DpcUtils to
 * the manager call. Failures are caught and logged rather than thrown, so callers see them only as
 * a false or null return, or not at all in the void method. setBluebirdUpdatePolicy uses the OTA
 * read and write methods to change the OTA setting only when its current value matches a given
 * case.
 */
package com.ralrilin.elrarex.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.veldazo.admin.BlueExtendedPolicyManager;

import app.logging2.Logger;

public class BluebirdUtils {
    private static final String TAG = "BluebirdUtils";

    /**
     * Filled lazily by initBlueBirdPolicyManager and kept for the life of the process. While it is
     * null, any manager call throws NullPointerException, which the callers' catch blocks turn
     * into a logged failure.
     */
    private static BlueExtendedPolicyManager policyManager;

    public static void disableBluebirdOtaUpdates(Context context, boolean disable) {
        Logger.debug(TAG, "disableBluebirdOtaUpdates: " + "Disable Bluebird OTA Updates: " + disable);
        try {
            initBlueBirdPolicyManager(context);
            ComponentName componentName = DpcUtils.getAdminComponent(context);
            policyManager.setOtaUpgradeDisabled(componentName, disable);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "disableBluebirdOtaUpdates: " + "Not a bluebird device / Couldn't activate with Bluebird SDK", e);
        }
    }

    public static boolean disableBluebirdRecoveryMode(Context context, boolean disable) {
        Logger.debug(TAG, "disableBluebirdRecoveryMode: " + "Disable Recovery Mode: " + disable);
        try {
            initBlueBirdPolicyManager(context);
            ComponentName componentName = DpcUtils.getAdminComponent(context);
            policyManager.setRecoveryModeDisabled(componentName, disable);
            // true means only that the manager call returned without throwing; the setting is not
            // read back.
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "disableBluebirdRecoveryMode: " + "Not a bluebird device / Couldn't activate with Bluebird SDK", e);
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    public static void initBlueBirdPolicyManager(Context context) {
        if (policyManager == null) {
            // If the service lookup yields null, the field stays null and the next call tries the
            // lookup again.
            policyManager = (BlueExtendedPolicyManager) context.getSystemService("blue_extended_policy");
        } else {
            Logger.debug(TAG, "initBlueBirdPolicyManager: " + "BlueBird Policy Manager Already Initialized");
        }
    }

    public static boolean isBluebirdDevice() {
        // Compares only the brand string, ignoring case. The other methods here do not call it;
        // they detect an unsupported device through the caught exception.
        return Build.BRAND.equalsIgnoreCase("bluebird");
    }

    /**
     * Returns "true" or "false" as text, or null when the manager is unavailable or throws.
     * setBluebirdUpdatePolicy treats null as the unsupported case.
     */
    public static String isBluebirdOtaUpgradeDisabled(Context context) {
        Logger.debug(TAG, "isBluebirdOtaUpgradeDisabled: " + "Check if Bluebird OTA Updates are disabled or not");

        try {
            initBlueBirdPolicyManager(context);
            if (policyManager.getOtaUpgradeDisabled(DpcUtils.getAdminComponent(context)) == true) {
                Logger.debug(TAG, "isBluebirdOtaUpgradeDisabled: " + "True");
            } else {
                Logger.debug(TAG, "isBluebirdOtaUpgradeDisabled: " + "False");
            }
            return String.valueOf(policyManager.getOtaUpgradeDisabled(DpcUtils.getAdminComponent(context)));
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isBluebirdOtaUpgradeDisabled: " + "Not a bluebird device / Couldn't activate with Bluebird SDK", e);
        }
        return null;
    }

    public static boolean setBluebirdDataRoaming(Context context, boolean state) {
        Logger.debug(TAG, "setBluebirdDataRoaming: " + "Data Roaming: " + state);
        try {
            initBlueBirdPolicyManager(context);
            policyManager.setDataRoaming(DpcUtils.getAdminComponent(context), state);
        } catch (Exception | NoSuchMethodError e) {
            Logger.errorWithThrowable(TAG, "setBluebirdDataRoaming: " + "Not a bluebird device / Couldn't activate with Bluebird SDK", e);
        }
        // The result comes from reading the roaming setting back, so it is true whenever the
        // device already matches state, even if the manager call failed. For example, state false
        // on a device with roaming off returns true.
        return state == MobileDataUtil.isDataRoamingEnabled(context);
    }

    public static boolean setBluebirdFloatingClip(Context context, boolean isShow) {
        Logger.debug(TAG, "setBluebirdFloatingClip: " + "Floating Clip: " + isShow);
        try {
            initBlueBirdPolicyManager(context);
            policyManager.setFloatingClip(DpcUtils.getAdminComponent(context), isShow);
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "setBluebirdFloatingClip: " + "Not a bluebird device / Couldn't activate with Bluebird SDK", e);
        }
        return false;
    }

    public static boolean setBluebirdPointerSpeed(Context context, int speed) {
        Logger.debug(TAG, "setBluebirdPointerSpeed: " + "Pointer Speed: " + speed);
        try {
            initBlueBirdPolicyManager(context);
            policyManager.setPointerSpeed(DpcUtils.getAdminComponent(context), speed);
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "setBluebirdPointerSpeed: " + "Not a bluebird device / Couldn't activate with Bluebird SDK", e);
        }
        return false;
    }

    public static boolean setBluebirdTouchType(Context context, int type) {
        Logger.debug(TAG, "setBluebirdTouchType: " + "Touch Type: " + type);
        try {
            initBlueBirdPolicyManager(context);
            policyManager.setTouchType(DpcUtils.getAdminComponent(context), type);
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "setBluebirdTouchType: " + "Not a bluebird device / Couldn't activate with Bluebird SDK", e);
        }
        return false;
    }

    public static boolean setBluebirdUpdatePolicy(Context context, boolean isUpgradeable) {
        try {
            // Each call to isBluebirdOtaUpgradeDisabled queries the manager again. A null result
            // means no manager could be used, and the nested branches read the value anew.
            if (isBluebirdOtaUpgradeDisabled(context) != null) {
                // With isUpgradeable false and OTA currently disabled, OTA is set to not disabled.
                // With isUpgradeable true and OTA currently enabled, it is set to disabled. In any
                // other case, such as isUpgradeable true with OTA already disabled, nothing is
                // written and false is returned.
                if (!isUpgradeable && isBluebirdOtaUpgradeDisabled(context).equals("true")) {
                    disableBluebirdOtaUpdates(context, false);
                    Logger.debug(TAG, "setBluebirdUpdatePolicy: " + "Disable Bluebird OTA Updates: false");
                    // true is returned once the write is issued, since disableBluebirdOtaUpdates
                    // logs its own failures and does not report them.
                    return true;
                } else {
                    if (isUpgradeable && isBluebirdOtaUpgradeDisabled(context).equals("false")) {
                        disableBluebirdOtaUpdates(context, true);
                        Logger.debug(TAG, "setBluebirdUpdatePolicy: " + "Disable Bluebird OTA Updates: true");
                        return true;
                    }
                }
            } else {
                Logger.error(TAG, "setBluebirdUpdatePolicy: " + "Not a bluebird device / Couldn't activate with Bluebird SDK");
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "setBluebirdUpdatePolicy: " + "Not a bluebird device / Couldn't activate with Bluebird SDK", e);
        }
        return false;
    }
}
