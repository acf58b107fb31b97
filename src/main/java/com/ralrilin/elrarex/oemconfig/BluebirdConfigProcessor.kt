/*
 * Applies Bluebird device settings from config entries by sending each key to a BluebirdUtils call
 * with the parsed value and the context held by ConfigProcessor. processOemConfig handles five
 * keys. It runs every entry even after a failure and reports true only when every entry succeeded.
 * processGlobalConfig takes a single entry whose only handled key is data_roaming. Unknown keys,
 * null values and a null input all count as failures and are logged.
 */
package com.ralrilin.elrarex.oemconfig

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair
import com.ralrilin.elrarex.utils.BluebirdUtils

class BluebirdConfigProcessor(context: Context) : ConfigProcessor(context){

    /**
     * The function processes the bluebird-specific configuration from oemConfig data.
     *
     * param oemConfig list of keyPair of oemConfig
     * return Boolean value which represents if all operations were successful
     */
    override fun processOemConfig(oemConfig: List<KeyPair>?): Boolean {
        // A null list fails at once, but an empty list maps to no statuses, and all() on them
        // returns true.
        if (oemConfig == null) {
            Logger.error(TAG, "processOemConfig: oemConfig is null")
            return false
        }

        // map runs every entry before the result is checked, so a failing entry does not stop
        // later ones. For example, [disableRecovery=true, foo=bar] still calls
        // disableBluebirdRecoveryMode, then returns false because of the unknown key.
        val oemConfigProcessStatus = oemConfig.map {
            Logger.debug(TAG, "processOemConfig: bluebirdConfigParams -> key: ${it.key}, value: ${it.value}")
            when {
                it.key.equals("disableRecovery") -> {
                    // toBoolean is true only for "true" in any letter case, so other text such as
                    // "yes" passes false on rather than failing; only a null value fails the
                    // entry.
                    val disableParam = it.value?.toBoolean()
                    if (disableParam == null) false
                    else {
                        val success = BluebirdUtils.disableBluebirdRecoveryMode(context, disableParam)
                        if (!success) Logger.error(TAG, "processOemConfig: Failed to implement : disableRecovery")
                        success
                    }
                }

                it.key.equals("setTouchType") -> {
                    // The parsed number is passed on as is, with no range check here.
                    val setTouch = it.value?.toInt()
                    if (setTouch == null) false
                    else {
                        val success = BluebirdUtils.setBluebirdTouchType(context, setTouch)
                        if (!success) Logger.error(TAG, "processOemConfig: Failed to implement : setTouchType")
                        success
                    }
                }

                it.key.equals("setPointerSpeed") -> {
                    // Same null-fails rule as setTouchType, written with the branches swapped.
                    val setPointerSpeedValue = it.value?.toInt()
                    if (setPointerSpeedValue != null) {
                        val success = BluebirdUtils.setBluebirdPointerSpeed(context, setPointerSpeedValue)
                        if (!success) Logger.error(TAG, "processOemConfig: Failed to implement : setPointerSpeed")
                        success
                    } else false
                }

                it.key.equals("setFloatingClip") -> {
                    val setFloatingClipValue = it.value?.toBoolean()
                    if (setFloatingClipValue != null) {
                        val success = BluebirdUtils.setBluebirdFloatingClip(context, setFloatingClipValue)
                        if (!success) Logger.error(TAG, "processOemConfig: Failed to implement : setFloatingClip")
                        success
                    } else false
                }

                it.key.equals("setDataRoaming") -> {
                    val setDataRoamingValue = it.value?.toBoolean()
                    if (setDataRoamingValue != null) {
                        val success = BluebirdUtils.setBluebirdDataRoaming(context, setDataRoamingValue)
                        if (!success) Logger.error(TAG, "processOemConfig: Failed to implement : setDataRoaming")
                        success
                    } else false
                }

                else -> {
                    Logger.error(TAG, "processOemConfig: No matching key found")
                    false
                }
            }
        }
        // Each entry's status counts equally, so a single false among many successes makes the
        // whole call false.
        return oemConfigProcessStatus.all { it }
    }

    /**
     * The function processes the bluebird-specific configuration from globalSettings data.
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

        Logger.debug(TAG, "processGlobalConfig: bluebirdGlobalSettings -> key: ${globalSettings.key}, value: ${globalSettings.value}")

        //decide function based of key
        return when {
            // Only the exact text "1" enables roaming, and any other non-null value, even "true"
            // or "0", is turned into false.
            globalSettings.key.equals("data_roaming") -> {
                val setDataRoaming = globalSettings.value?.let {
                    it == "1"
                }
                // A null value skips the call and yields false; otherwise the result of
                // setBluebirdDataRoaming is returned as is.
                setDataRoaming?.let {
                    BluebirdUtils.setBluebirdDataRoaming(context, it)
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
        private const val TAG = "BluebirdConfigProcessor"
    }
}
