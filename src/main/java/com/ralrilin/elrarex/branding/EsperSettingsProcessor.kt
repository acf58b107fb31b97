/*
 * Applies the Esper Settings part of a device policy. It decides whether the settings app is shown
 * or disabled, and stores the admin password hash, the dock-only flag and the per-feature access
 * levels in the esperSettingsPolicyPreference store. It notifies listeners through an in-process
 * broadcast. applyPolicy hands off to applyEsperSettings, which calls applyAdminSettings only when
 * a password is present; that method fills policyValues through populatePolicyValues before
 * writing them. State kept in the companion object is shared by every instance and persists
 * between calls.
 */
package com.ralrilin.elrarex.branding

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ralrilin.accessibility2.AccessibilitySettingsUtil
import com.ralrilin.elrarex.constants.PolicyConstants
import com.ralrilin.elrarex.models.device_template.DevicePolicy
import com.ralrilin.elrarex.models.device_template.blueprint.EsperSettingsApp
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.PolicyUtils

import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper

import app.logging2.Logger

class EsperSettingsProcessor(private var context: Context) {

    companion object {
        /**
         * True when the new dock-only setting differs from the stored one. It is recomputed only
         * in applyAdminSettings, so calls without a password reuse the value from the last call
         * that had one.
         */
        private var settingsApplied = false
        /**
         * Last settings that carried an admin password; a later call without one leaves this in
         * place rather than clearing it.
         */
        private var esperSettingsApp: EsperSettingsApp? = null
        /**
         * Maps a preference key to an access level. Every populatePolicyValues call rewrites the
         * same set of keys, so no stale keys remain.
         */
        private val policyValues = HashMap<String, String?>()
        /**
         * Assigned at the start of applyEsperSettings and read by applyAdminSettings, so it must
         * be set before that call.
         */
        private lateinit var sharedDataWrapper: SharedDataWrapper
    }

    fun applyPolicy(devicePolicy: DevicePolicy) {
        Logger.debug("EsperSettingsProcessor", "applyPolicy: started")
        applyEsperSettings(devicePolicy.esperSettingsApp)
    }

    /**
     * Esper Settings App policy to enable/disable the Esper Settings
     * @param esperSettings
     */
    fun applyEsperSettings(esperSettings: EsperSettingsApp?) {
        Logger.debug("EsperSettingsProcessor", "applyPolicy: STARTED")
        sharedDataWrapper = PrefsHelper.getPreferences(context, "esperSettingsPolicyPreference", Context.MODE_PRIVATE)
        //Check if Esper Settings was visible
        val wasEsperSettingsVisible = PolicyUtils.isSettingsAppVisible(context)
        //Esper Settings Visibility status
        var isEsperSettingsVisible = false

        // A password is what makes the settings app visible; a null policy or a null password
        // leaves isEsperSettingsVisible false.
        if (esperSettings != null && esperSettings.adminModePassword != null) {
            esperSettingsApp = esperSettings
            applyAdminSettings()
            isEsperSettingsVisible = true
        }
        sharedDataWrapper.edit().putBoolean("esperSettings", isEsperSettingsVisible)
        // A hidden app always maps to DISABLE, and so does a visible app limited to the dock. For
        // example, a password with onlyDockAccessible true gives DISABLE, while onlyDockAccessible
        // null or false gives SHOW.
        val esperSettingsState = if (!isEsperSettingsVisible || esperSettingsApp?.onlyDockAccessible != null && esperSettingsApp?.onlyDockAccessible == true) {
            "DISABLE"
        } else {
            "SHOW"
        }
        AppUtils.setAgentSettingsState(context,esperSettingsState)
        Logger.debug("EsperSettingsProcessor","applyPolicy: Esper Settings state set to $esperSettingsState")
        // Send a local broadcast if esper settings is now hidden and its visibility or settings have changed
        if ((wasEsperSettingsVisible != isEsperSettingsVisible || settingsApplied) && !isEsperSettingsVisible) {
            // For example, wasEsperSettingsVisible true followed by a null policy sends this. The
            // visible path has already broadcast from applyAdminSettings.
            sendBroadcast("esperSettingsBroadcast")
        }

        // Runs whatever the visibility and reads the incoming esperSettings, not the stored
        // esperSettingsApp, so a null argument skips the accessibility reset.
        if (esperSettings?.esperSettingsAppPolicy?.accessibility != null) {
            AccessibilitySettingsUtil.checkAndResetAccessibilitySettings(
                context, esperSettings.esperSettingsAppPolicy?.accessibility!!
            )
        }
    }

    /**
     * Apply Admin Settings: Password and allowed features
     */
    private fun applyAdminSettings() {
        val editor: SharedDataWrapper.Editor = sharedDataWrapper.edit()
        // Compares the stored dock-only flag with the new one, treating null as false; stored
        // false and new true gives true.
        settingsApplied = PolicyUtils.isSettingsAppOnlyAccessibleByDock(context) != (esperSettingsApp?.onlyDockAccessible ?: false)
        editor.putBoolean(
            "esperSettingsOnlyAccessibleByDock",
            esperSettingsApp?.onlyDockAccessible != null && esperSettingsApp?.onlyDockAccessible == true
        )
        // Must run before the loop below, which writes policyValues into the editor.
        populatePolicyValues()
        //Store the hashed password
        val adminModePassword = esperSettingsApp?.adminModePassword ?: ""
        // The caller only gets here with a non-null password, but an empty one is stored as an
        // empty string instead of being hashed.
        if (TextUtils.isEmpty(adminModePassword)) {
            editor.putString("esperSettingsAdminPassword", "")
        } else {
            editor.putString(
                "esperSettingsAdminPassword",
                DpcUtils.sha256Hash(adminModePassword)
            )
        }
        // Null or empty access levels are written as AccessLevel.NONE.name, so a policy with no
        // esperSettingsAppPolicy stores NONE for every key.
        for ((key, value) in policyValues) {
            if (TextUtils.isEmpty(value)) {
                editor.putString(key, PolicyConstants.AccessLevel.NONE.name)
            } else {
                editor.putString(key, value)
            }
        }
        // Sent on every call that has a password, apart from the hidden-state broadcast in
        // applyEsperSettings.
        sendBroadcast("esperSettingsBroadcast")
    }

    /**
     * Populate Policy Values from params
     */
    private fun populatePolicyValues() {
        // A null policy block leaves accessLevels null, which gives null for every key below.
        val accessLevels = esperSettingsApp?.esperSettingsAppPolicy
        policyValues["WIFI"] = accessLevels?.wifi
        policyValues["BLUETOOTH"] = accessLevels?.bluetooth
        policyValues["MOBILEDATA"] = accessLevels?.mobileData
        policyValues["DATA_ROAMING"] = accessLevels?.dataRoaming
        policyValues["AIRPLANE_MODE"] = accessLevels?.airplaneMode
        policyValues["WIFI_TETHERING"] = accessLevels?.wifiTethering
        policyValues["FLASHLIGHT"] = accessLevels?.flashlight
        policyValues["DISPLAY"] = accessLevels?.display
        policyValues["SOUND"] = accessLevels?.sound
        policyValues["KEYBOARDSELECTION"] = accessLevels?.keyboard
        policyValues["KEYBOARDSUBTYPES"] = accessLevels?.inputSelection
        policyValues["ACCESSIBILITY"] = accessLevels?.accessibility
        policyValues["AUTOROTATION"] = accessLevels?.autoRotation
        policyValues["STORAGE"] = accessLevels?.storage
        policyValues["CLEAR_APP_DATA"] = accessLevels?.clearAppData
        policyValues["KIOSKAPP"] = accessLevels?.kioskAppSelection
        policyValues["FACTORYRESET"] = accessLevels?.factoryReset
        policyValues["REBOOT"] = accessLevels?.reboot
        policyValues["LANGUAGE"] = accessLevels?.language
        policyValues["DATE_AND_TIME"] = accessLevels?.timeAndDate
        policyValues["BRANDING"] = accessLevels?.esperBranding
        policyValues["ABOUT"] = accessLevels?.about
        // Esper settings Accessibility settings
        policyValues["ESPER_SETTINGS_ACCESSIBILITY_RESET_TO_DEFAULT"] = accessLevels?.accessibilityResetToDefault
        policyValues["ESPER_SETTINGS_ACCESSIBILITY_HIGH_CONTRAST_TEXT"] = accessLevels?.accessibilityHighContrastText
        policyValues["ESPER_SETTINGS_ACCESSIBILITY_CC_DEUTERANOMALY"] = accessLevels?.accessibilityCcDeuteranomaly
        policyValues["ESPER_SETTINGS_ACCESSIBILITY_CC_PROTANOMALY"] = accessLevels?.accessibilityCcProtanomaly
        policyValues["ESPER_SETTINGS_ACCESSIBILITY_CC_TRITANOMALY"] = accessLevels?.accessibilityCcTritanomaly
        policyValues["ESPER_SETTINGS_ACCESSIBILITY_MONO_AUDIO"] = accessLevels?.accessibilityMonoAudio
        policyValues["ESPER_SETTINGS_ACCESSIBILITY_DISPLAY_SIZE"] = accessLevels?.accessibilityDisplaySize
        policyValues["ESPER_SETTINGS_ACCESSIBILITY_TALKBACK"] = accessLevels?.accessibilityTalkback
        policyValues["ESPER_SETTINGS_ACCESSIBILITY_TEXT_TO_SPEECH"] = accessLevels?.accessibilityTextToSpeech
    }

    /**
     * Send a local broadcast
     * @param broadcastAction the action to be sent
     */
    private fun sendBroadcast(broadcastAction: String) {
        // LocalBroadcastManager delivers only to receivers registered in this process.
        val intent = Intent(broadcastAction)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
