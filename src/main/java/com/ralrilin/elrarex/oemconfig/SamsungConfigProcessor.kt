/*
 * Applies Samsung settings through KnoxUtils. One oemConfig key requests Knox license activation.
 * Another hides Android settings items once Knox is both supported and activated. A data_roaming
 * global setting toggles mobile roaming. processOemConfig maps each entry to a status and returns
 * true only if all are true, but the settings-items key can end the whole call early. When Knox is
 * supported but not yet activated, that value is put into the "dpcParamPrefs" preferences under
 * its own key instead of being applied.
 */
package com.ralrilin.elrarex.oemconfig

import android.content.Context
import app.logging2.Logger
import com.elrarex.knox.KnoxUtils
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair
import io.selvarex.commons.PrefsHelper

/**
 * Processes Samsung specific configuration from oemConfig and globalSettings data.
 */
class SamsungConfigProcessor(context: Context) : ConfigProcessor(context){

    override fun processOemConfig(oemConfig: List<KeyPair>?): Boolean {
        // A null list fails, but an empty list gives true, since all() over no statuses is true.
        if (oemConfig == null) {
            Logger.error(TAG, "processOemConfig: oemConfig is null")
            return false
        }

        val oemConfigProcessStatus = oemConfig.map {
            Logger.debug(TAG, "processOemConfig: samsungConfigParams -> key: ${it.key}, value: ${it.value}")
            when {
                it.key.equals("reactivateKnox") -> {
                    // A null value skips this block and becomes false just below.
                    val activateKnox = it.value?.let {
                        // Activation is requested only when the value reads "true" in any letter
                        // case and Knox is supported. The entry then counts as true whatever
                        // activateKnoxLicense does. Any other value, or missing support, gives
                        // false.
                        if (it.toBoolean() && KnoxUtils.isKnoxSupported()){
                            Logger.info(TAG, "processOemConfig: Knox support detected, Requesting knox activation")
                            KnoxUtils.activateKnoxLicense(context, true)
                            true
                        }else {
                            Logger.info(TAG, "processOemConfig: Knox not supported")
                            false
                        }
                    }
                    activateKnox ?: false
                }
                it.key.equals("hideAndroidSettingsItems") -> {
                    val hideAndroidSettingsItems = it.value
                    if (hideAndroidSettingsItems == null) false
                    else {
                       // Both early returns end processing of the whole list
                       if (!KnoxUtils.isKnoxSupported()) {
                           Logger.info(TAG, "processOemConfig: Knox not supported")
                           // Statuses of earlier entries are dropped, and entries after this one
                           // are never reached.
                           return false
                       }
                        if (!KnoxUtils.isKnoxActivated(context)){
                            Logger.info(TAG, "processOemConfig: Knox not activated, will save it in prefs and try processing after Knox Activation")
                            // save it in prefs and try processing again after knox activation
                            PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE).edit().putString("hideAndroidSettingsItems", hideAndroidSettingsItems)
                           // This reports success for the whole call. For example, [foo=bar,
                           // hideAndroidSettingsItems=x] with Knox inactive returns true even
                           // though foo matched no key.
                           return true
                        }
                        Logger.info(TAG, "processOemConfig: Knox activated, calling setSettingsItems function")
                        // With Knox active, the entry's status is whatever setSettingsHiddenState
                        // returns, and the map continues with the next entry.
                        KnoxUtils.setSettingsHiddenState(context, hideAndroidSettingsItems) }
                }
                else -> {
                    Logger.error(TAG, "processOemConfig: No matching key found")
                    false
                }
            }
        }
        return oemConfigProcessStatus.all { it }
    }


    /**
     * The function processes Samsung specific configuration from globalSettings data.
     *
     * param globalSettings the globalSettings entry to apply
     * return Boolean which represents if the operation was successful
     */
    override fun processGlobalConfig(globalSettings: KeyPair?): Boolean {
        //Check for null values
        if (globalSettings == null) {
            Logger.error(TAG, "processGlobalConfig: no global settings value found")
            return false
        }

        Logger.debug(TAG, "processGlobalConfig: samsungGlobalSettings -> key: ${globalSettings.key}, value: ${globalSettings.value}")

        //decide function based of key
        return when {
            globalSettings.key.equals("data_roaming") -> {
                // Only the exact text "1" enables roaming, and any other non-null value, such as
                // "0" or "true", is turned into false. A null value skips the call and fails.
                val setDataRoaming = globalSettings.value?.let {
                    it == "1"
                }
                // The result of setMobileDataRoamingState becomes the method's result.
                setDataRoaming?.let {
                    KnoxUtils.setMobileDataRoamingState(context, it)
                } ?: false
            }
            else -> {
                Logger.error(TAG, "processGlobalConfig: No matching key found")
                false
            }
        }
    }

    companion object {
        /**
         * Log tag for every Logger call in this class.
         */
        private const val TAG = "SamsungConfigProcessor"
    }
}
