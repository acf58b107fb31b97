/*
 * Read-only helpers that report device security settings: ADB state, the factory-reset and
 * safe-boot restrictions, keyguard security, the admin's password policy and the screen timeout.
 * Each call queries the system again and keeps no state. Password values come from the
 * DevicePolicyManager for the admin component and fall back to 0 or PASSWORD_QUALITY_UNSPECIFIED
 * when no manager is available.
 */
package com.ralrilin.security

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.os.UserManager
import android.provider.Settings
import app.logging2.Logger
import com.ralrilin.security2.SecurityAnalysis
import com.ralrilin.elrarex.manager.UserRestrictionChecker
import com.ralrilin.elrarex.utils.DisplayUtils
import com.ralrilin.elrarex.utils.DpcUtils
import io.selvarex.commons.CommonsUtils

object SecuritySnapshot {
    fun isAdbDisabled(context: Context): Boolean {
        // Inverts the enabled check, so true means ADB is off.
        return !CommonsUtils.isAdbEnabled(context)
    }

    fun isFactoryResetBlocked(context: Context): Boolean {

        return UserRestrictionChecker.isUserRestricted(context, UserManager.DISALLOW_FACTORY_RESET, false)

    }

    fun isKeyguardInsecure(context: Context): Boolean {
        return SecurityAnalysis.getInstance().isKeyguardInsecure(context)
    }

    fun getPasswordMinLength(context: Context): Int {
        val componentName = DpcUtils.getAdminComponent(context)
        val manager: DevicePolicyManager? = DpcUtils.getDevicePolicyManager(context)
        // A missing manager returns 0, the same value as a policy with no minimum length.
        return if (manager != null) manager.getPasswordMinimumLength(componentName) else 0
    }

    /**
     * Maps the admin's password quality to its constant's name. A missing manager reads as
     * PASSWORD_QUALITY_UNSPECIFIED, and any value not listed here also yields that name.
     */
    fun getPasswordQualityName(context: Context): String {
        val componentName = DpcUtils.getAdminComponent(context)
        val manager: DevicePolicyManager? = DpcUtils.getDevicePolicyManager(context)
        val keyguardQuality = if (manager != null) {
            manager.getPasswordQuality(componentName)
        } else {
            DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED
        }

        if (keyguardQuality == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED ) {
            return "PASSWORD_QUALITY_UNSPECIFIED"
        }

        // Each check compares against a single constant, and the constants are distinct, so the
        // order of the checks does not change the result.
        if (keyguardQuality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
            return "PASSWORD_QUALITY_COMPLEX"
        }

        if (keyguardQuality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX) {
            return "PASSWORD_QUALITY_NUMERIC_COMPLEX"
        }

        if (keyguardQuality == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
            return "PASSWORD_QUALITY_ALPHANUMERIC"
        }

        if (keyguardQuality == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC) {
            return "PASSWORD_QUALITY_ALPHABETIC"
        }

        if (keyguardQuality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
            return "PASSWORD_QUALITY_NUMERIC"
        }

        if (keyguardQuality == DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK) {
            return "PASSWORD_QUALITY_BIOMETRIC_WEAK"
        }

        if (keyguardQuality == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
            return "PASSWORD_QUALITY_SOMETHING"
        }

        return "PASSWORD_QUALITY_UNSPECIFIED"
    }

    /**
     * Returns null below Android 6 (M), so callers can tell "not applicable" apart from "not
     * blocked".
     */
    fun isSafeBootBlocked(context: Context): Boolean? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            UserRestrictionChecker.isUserRestricted(context, UserManager.DISALLOW_SAFE_BOOT, false)
        else
            null
    }

    fun getScreenOffTimeout(context: Context): Int {
        // Stays 0 if the setting is not found; that case is logged, while any other exception
        // propagates.
        var screenOffTimeout = 0
        try {
            screenOffTimeout = DisplayUtils.getScreenTimeout(context)
        } catch (e: Settings.SettingNotFoundException) {
            Logger.errorWithThrowable("SecuritySnapshotUtils", "getScreenOffTimeout: ", e)
        }
        return screenOffTimeout
    }
}
