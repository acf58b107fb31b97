/*
 * Top-level functions that turn policy values into Android device-owner settings: mostly
 * DevicePolicyManager user restrictions, a few direct DevicePolicyManager setters, and calls into
 * DpcUtils, AdbUtils, AppUtils, PolicyUtils and LauncherUtils. A typical setter fetches the
 * DevicePolicyManager and the AdminReceiver component on each call, applies the change, then
 * publishes the effective flag as a key/value pair on the "SYSTEM_STATUS" EventBus topic. Most
 * nullable inputs are read as false, so an absent value clears a restriction rather than leaving
 * it as it was; handleAndroidSettings instead does nothing on null. The functions keep no state of
 * their own and need no call order, and JvmName exposes them to Java as DevicePolicyUtils.
 */
@file:JvmName("DevicePolicyUtils")

package com.ralrilin.devicesettings

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.Context
import android.os.Build
import android.os.UserManager.DISALLOW_BLUETOOTH
import android.os.UserManager.DISALLOW_CONFIG_DATE_TIME
import android.os.UserManager.DISALLOW_CONFIG_TETHERING
import android.os.UserManager.DISALLOW_APPS_CONTROL
import android.os.UserManager.DISALLOW_FACTORY_RESET
import android.os.UserManager.DISALLOW_FUN
import android.os.UserManager.DISALLOW_OUTGOING_BEAM
import android.os.UserManager.DISALLOW_OUTGOING_CALLS
import android.os.UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA
import android.os.UserManager.DISALLOW_SAFE_BOOT
import android.os.UserManager.DISALLOW_SMS
import android.os.UserManager.DISALLOW_UNINSTALL_APPS
import android.os.UserManager.DISALLOW_USB_FILE_TRANSFER
import android.os.UserManager.ENSURE_VERIFY_APPS

import androidx.localbroadcastmanager.content.LocalBroadcastManager


import com.ralrilin.SelvarexApplication
import com.ralrilin.observer.EventBus
import com.ralrilin.elrarex.branding.EsperSettingsProcessor
import com.ralrilin.elrarex.models.device_template.blueprint.EsperSettingsApp
import com.ralrilin.elrarex.utils.AdbUtils
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.LauncherUtils
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.elrarex.receivers.AdminReceiver

import app.logging2.Logger

import io.selvarex.commons.CommonConstants
import io.selvarex.commons.PrefsHelper

private const val TAG = "DevicePolicyUtils"

    /**
     * Single path for every restriction toggle here: true calls addUserRestriction and false calls
     * clearUserRestriction, so one call both sets and lifts a restriction. The platform rejects
     * both with a SecurityException unless adminComponent is an active device or profile owner.
     */
    private fun setUserRestriction(
        restriction: String,
        disallow: Boolean,
        devicePolicyManager: DevicePolicyManager,
        adminComponent: ComponentName
    ) {
        Logger.debug(TAG, "setUserRestriction: restriction = $restriction | disallow = $disallow")
        if (disallow) {
            devicePolicyManager.addUserRestriction(adminComponent, restriction)
        } else {
            devicePolicyManager.clearUserRestriction(adminComponent, restriction)
        }
    }

    fun applyAccountRestrictions(context: Context, maxAccount: Int?) {
        Logger.debug(TAG, "applyAccountRestrictions: maxAccount = $maxAccount")
        // maxAccount is passed through unchanged, including null, so how a missing limit is read
        // is left to DpcUtils.
        DpcUtils.enforceGoogleAccountRestrictions(context, maxAccount)
    }

    fun disableAdbDebugging(context: Context, adbDisabled: Boolean?) {
        Logger.debug(TAG, "disableAdbDebugging: adbDisabled = $adbDisabled")
        // A null flag becomes false, which asks AdbUtils not to disable debugging features.
        AdbUtils.setDebuggingFeaturesDisabled(context, adbDisabled ?: false)
    }

    fun disableBluetooth(context: Context, disable: Boolean) {
        Logger.debug(TAG, "disableBluetooth: called, disable = $disable")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Unlike the nullable setters, disable is non-null here and nothing is published to
        // SYSTEM_STATUS.
        setUserRestriction(DISALLOW_BLUETOOTH, disable, dpm, cn)
    }

    fun disablePlayStore(context: Context, disablePlayStore: Boolean) {
        Logger.debug(TAG, "disablePlayStore: disablePlayStore = $disablePlayStore")

        PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("disablePlayStore", disablePlayStore)

        // Worked case: disablePlayStore = true gives "HIDE" and false gives "SHOW"; AppUtils
        // receives only that string.
        val action = if (!disablePlayStore) "SHOW" else "HIDE"
        AppUtils.setPlayStoreState(context, action)
        Logger.debug(TAG, "disablePlayStore: playstore app state set to $action")

        // The published value is the caller's flag, not a state read back from the device.
        EventBus.publish("SYSTEM_STATUS", "disable_play_store" to disablePlayStore)
    }

    fun disableVerifyApps(context: Context) {
        Logger.debug(TAG, "disableVerifyApps: called")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Only clears ENSURE_VERIFY_APPS; nothing in this file ever adds it.
        setUserRestriction(ENSURE_VERIFY_APPS, false, dpm, cn)
    }

    /**
     * Always clears DISALLOW_APPS_CONTROL; this method never adds it, despite the name.
     */
    fun disallowAppsControl(context: Context) {
        Logger.debug(TAG, "disallowAppsControl: called")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        setUserRestriction(DISALLOW_APPS_CONTROL, false, dpm, cn)
    }

    fun disallowFun(context: Context) {
        Logger.debug(TAG, "disallowFun: called")
        // DISALLOW_FUN exists from API 23 (M), so on older devices the restriction is skipped and
        // only the entry is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.debug(TAG, "disallowFun: executing user restriction for restriction = $DISALLOW_FUN")
            val dpm = DpcUtils.getDevicePolicyManager(context)
            val cn = AdminReceiver.getComponentName(context)
            // Always adds the restriction; nothing in this file clears it.
            setUserRestriction(DISALLOW_FUN, true, dpm, cn)
        }
    }

    fun handleAndroidSettings(context: Context, enableAndroidSettings: Boolean?) {
        Logger.debug(TAG, "handleAndroidSettings: enableAndroidSettings = $enableAndroidSettings")
        // Null means no change: nothing is applied, published or broadcast, unlike the other
        // setters, which default null to false.
        enableAndroidSettings?.let {
            PolicyUtils.setAndroidSettingsEnabled(context, enableAndroidSettings)
            EventBus.publish("SYSTEM_STATUS", "enable_android_settings_app" to enableAndroidSettings)
            // A local RELOAD_APP_LIST broadcast reaches only listeners in this process; it is sent
            // through SelvarexApplication.context rather than the context argument.
            val intent = Intent(CommonConstants.DpcEvent.RELOAD_APP_LIST.name)
            val mgr = LocalBroadcastManager.getInstance(SelvarexApplication.context)
            mgr.sendBroadcast(intent)
        }
    }

    fun setGoogleAssistantDisabled(context: Context, googleAssistantDisabled: Boolean?) {
        Logger.debug(TAG, "processPolicy: googleAssistantDisabled = $googleAssistantDisabled")
        // Null becomes false for both the app change and the published status, so the two always
        // agree.
        AppUtils.setGoogleAssistantDisabled(context, googleAssistantDisabled ?: false)
        EventBus.publish("SYSTEM_STATUS", "google_assistant_disabled" to (googleAssistantDisabled ?: false))
    }

    /** Keeps the assistant apps disabled while the device policy or the blueprint disables them. */
    fun applyAssistantRestrictions(context: Context) {
        // Comparing with true turns a null policy answer into false, so an unknown state requests
        // the assistant not be disabled.
        AppUtils.setGoogleAssistantDisabled(context, PolicyUtils.isGoogleAssistantDisabled(context) == true)
    }

    fun handleOtherLaunchers(context: Context) {
        // Other launchers are suspended only when DpcUtils does not report launcher-less mode, and
        // this function never lifts a suspension.
        if (!DpcUtils.isLauncherLess(context)) {
            Logger.debug(TAG, "handleOtherLaunchers: suspending other launchers")
            LauncherUtils.setOtherLaunchersSuspended(context, true)
        }
    }

    fun processEsperSettings(context: Context, esperSettings: EsperSettingsApp?) {
        Logger.debug(TAG, "processEsperSettings: esperSettings = $esperSettings")
        // A new EsperSettingsProcessor is built on each call and receives esperSettings as is,
        // including null.
        EsperSettingsProcessor(context).applyEsperSettings(esperSettings)
    }

    fun setAppInstallStatus(context: Context, disable: Boolean?) {
        Logger.debug(TAG, "setAppInstallStatus: disable = $disable")

        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // The restriction set is DISALLOW_UNINSTALL_APPS and the published key is
        // "app_uninstall_disabled"; null clears it.
        setUserRestriction(DISALLOW_UNINSTALL_APPS, disable ?: false, dpm, cn)

        EventBus.publish("SYSTEM_STATUS", "app_uninstall_disabled" to (disable ?: false))
    }

    fun setCameraDisabled(context: Context, cameraDisabled: Boolean?) {
        Logger.debug(TAG, "setCameraDisabled: cameraDisabled = $cameraDisabled")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Camera uses the dedicated DevicePolicyManager setter rather than a user restriction, so
        // setUserRestriction is bypassed; null turns the camera back on.
        dpm.setCameraDisabled(cn, cameraDisabled ?: false)
        EventBus.publish("SYSTEM_STATUS", "camera_disabled" to (cameraDisabled ?: false))
    }

    fun setDateAndTimeConfigStatus(context: Context, disable: Boolean?) {
        Logger.debug(TAG, "setDateAndTimeConfigStatus: disable = $disable")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Before API 28 there is no date/time restriction, so require automatic time instead
        when {
            // Worked case: on API 28+ disable = true adds DISALLOW_CONFIG_DATE_TIME; on API 21 to
            // 27 the same input calls setAutoTimeRequired(cn, true) instead.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> setUserRestriction(DISALLOW_CONFIG_DATE_TIME, disable ?: false, dpm, cn)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> dpm.setAutoTimeRequired(cn, disable ?: false)
        }

        // The status is published on every API level, including below Lollipop, where the when
        // matches no branch and nothing is applied.
        EventBus.publish("SYSTEM_STATUS", "date_time_config_disabled" to (disable ?: false))
    }

    fun setFactoryResetStatus(context: Context, factoryResetDisabled: Boolean?) {
        Logger.debug(TAG, "setFactoryResetStatus: factoryResetDisabled = $factoryResetDisabled")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Null clears the restriction, so an absent value allows factory reset again.
        setUserRestriction(DISALLOW_FACTORY_RESET, factoryResetDisabled ?: false, dpm, cn)
        EventBus.publish("SYSTEM_STATUS", "factory_reset_disabled" to (factoryResetDisabled ?: false))
    }

    fun setKeyguardDisabled(context: Context, keyguardDisabled: Boolean?) {
        Logger.debug(TAG, "setKeyguardDisabled: keyguardDisabled = $keyguardDisabled")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Keyguard, like screenshots and the status bar below, goes through a direct
        // DevicePolicyManager setter instead of a user restriction.
        dpm.setKeyguardDisabled(cn, keyguardDisabled ?: false)
        EventBus.publish("SYSTEM_STATUS", "keyguard_disabled" to (keyguardDisabled ?: false))
    }

    fun setNFCBeamStatus(context: Context, disable: Boolean?) {
        Logger.debug(TAG, "setNFCBeamStatus: disable = $disable")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // DISALLOW_OUTGOING_BEAM blocks sending over NFC Beam; null lifts it.
        setUserRestriction(DISALLOW_OUTGOING_BEAM, disable ?: false, dpm, cn)
        EventBus.publish("SYSTEM_STATUS", "nfc_beam_disabled" to (disable ?: false))
    }

    fun setOutgoingCallsStatus(context: Context, disable: Boolean?) {
        Logger.debug(TAG, "setOutgoingCallsStatus: disable = $disable")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Null lifts the restriction, so outgoing calls are allowed when no value is given.
        setUserRestriction(DISALLOW_OUTGOING_CALLS, disable ?: false, dpm, cn)
        EventBus.publish("SYSTEM_STATUS", "outgoing_calls_disabled" to (disable ?: false))
    }

    fun setSafeBootDisabled(context: Context, safeBootDisabled: Boolean?) {
        Logger.debug(TAG, "setSafeBootDisabled: safeBootDisabled = $safeBootDisabled")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // DISALLOW_SAFE_BOOT keeps the user from rebooting into safe mode; null lifts it.
        setUserRestriction(DISALLOW_SAFE_BOOT, safeBootDisabled ?: false, dpm, cn)
        EventBus.publish("SYSTEM_STATUS", "safe_boot_disabled" to (safeBootDisabled ?: false))
    }

    fun setScreenshotDisabled(context: Context, screenshotDisabled: Boolean?) {
        Logger.debug(TAG, "setScreenshotDisabled: screenshotDisabled = $screenshotDisabled")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Null allows screen capture again; the published key is "screenshot_disabled".
        dpm.setScreenCaptureDisabled(cn, screenshotDisabled ?: false)
        EventBus.publish("SYSTEM_STATUS", "screenshot_disabled" to (screenshotDisabled ?: false))
    }

    fun setSmsStatus(context: Context, disable: Boolean?) {
        Logger.debug(TAG, "setSmsStatus: disable = $disable")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Null lifts the SMS restriction and publishes false.
        setUserRestriction(DISALLOW_SMS, disable ?: false, dpm, cn)
        EventBus.publish("SYSTEM_STATUS", "sms_disabled" to (disable ?: false))
    }

    fun setStatusBarDisabled(context: Context, statusBarDisabled: Boolean?) {
        Logger.debug(TAG, "setStatusBarDisabled: statusBarDisabled = $statusBarDisabled")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Null re-enables the status bar and publishes false.
        dpm.setStatusBarDisabled(cn, statusBarDisabled ?: false)
        EventBus.publish("SYSTEM_STATUS", "status_bar_disabled" to (statusBarDisabled ?: false))
    }

    fun setTethering(context: Context, disable: Boolean?) {
        Logger.debug(TAG, "setTethering: disable = $disable")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Only the tethering configuration restriction is toggled; null lifts it.
        setUserRestriction(DISALLOW_CONFIG_TETHERING, disable ?: false, dpm, cn)
        EventBus.publish("SYSTEM_STATUS", "tethering_disabled" to (disable ?: false))
    }

    fun setUnknownSourcesStatus(context: Context, disable: Boolean?) {
        Logger.debug(TAG, "setUnknownSourcesStatus: disable = $disable")
        // Unknown sources go through PolicyUtils rather than a restriction here, and the published
        // key is "disable_local_app_install".
        PolicyUtils.enforceUnknownSources(context, disable ?: false)
        EventBus.publish("SYSTEM_STATUS", "disable_local_app_install" to (disable ?: false))
    }

    fun setUsbConnectivity(context: Context, disallow: Boolean?) {
        Logger.debug(TAG, "setUsbConnectivity: disallow = $disallow")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // The restriction applied is DISALLOW_MOUNT_PHYSICAL_MEDIA, while the published key is
        // "usb_connectivity_disabled".
        setUserRestriction(DISALLOW_MOUNT_PHYSICAL_MEDIA, disallow ?: false, dpm, cn)
        EventBus.publish("SYSTEM_STATUS", "usb_connectivity_disabled" to (disallow ?: false))
    }

    fun setUsbFileTransfer(context: Context, disable: Boolean?) {
        Logger.debug(TAG, "setUsbFileTransfer: disable = $disable")
        val dpm = DpcUtils.getDevicePolicyManager(context)
        val cn = AdminReceiver.getComponentName(context)
        // Separate from setUsbConnectivity: this blocks file transfer over USB while that one
        // blocks mounting physical media, and each publishes its own key.
        setUserRestriction(DISALLOW_USB_FILE_TRANSFER, disable ?: false, dpm, cn)
        EventBus.publish("SYSTEM_STATUS", "usb_file_transfer_disabled" to (disable ?: false))
    }
