/*
 * Applies Lenovo settings by passing each recognised oemConfig entry to CSDKUtils. Scheduled
 * boot-up and shut-down times go through as raw strings. The taskbar flag is checked and applied
 * only on Android 13 or later. processOemConfig walks the whole list and folds each entry's status
 * into one running flag, so a single failure makes the call false while later entries are still
 * applied. Unlike the Bluebird and Samsung processors it rejects an empty list, and
 * processGlobalConfig handles nothing and always fails.
 */
package com.ralrilin.elrarex.oemconfig

import android.content.Context
import android.os.Build
import app.logging2.Logger
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair
import com.ralrilin.elrarex.utils.CSDKUtils

/**
 * Processes the lenovo-specific configuration from oemConfig data.
 */
class LenovoConfigProcessor(context: Context) : ConfigProcessor(context) {

    /**
     * The function processes Lenovo specific configuration from oemConfig data.
     *
     * param oemConfig list of keyPair of oemConfig
     * return Boolean value which represents if all operations were successful
     */
    override fun processOemConfig(oemConfig: List<KeyPair>?): Boolean {
        // An empty list is treated the same as null and reported as failure, so there is no
        // success on no entries.
        if (oemConfig == null || oemConfig.isEmpty()) {
            Logger.error(TAG, "processOemConfig: oemConfig is $oemConfig")
            return false
        }
        // Starts true and can only be lowered; once false it stays false for the rest of the loop.
        var operationSuccessStatus = true
        oemConfig.forEach {
            Logger.debug(TAG, "processOemConfig: lenovoConfigParams -> key: ${it.key}, value: ${it.value}")
            val status  =
            when {
                // The boot-up and shut-down branches share one CSDKUtils call, told apart by the
                // third argument, which repeats the key; the time text is neither parsed nor
                // checked here.
                it.key.equals("lenovoBootUp") -> {
                    val lenovoBootUp = it.value
                    if (lenovoBootUp == null) false
                    else {
                        Logger.debug(TAG, "processOemConfig: Proceeding to set " +
                                "scheduled boot up time\n" +
                                " Parameter values are => $lenovoBootUp")
                        CSDKUtils.scheduledShutDownOrBootUp(context, lenovoBootUp, "lenovoBootUp")
                    }
                }
                it.key.equals("lenovoShutDown") -> {
                    val lenovoShutdown = it.value
                    if (lenovoShutdown == null) false
                    else {
                        Logger.debug(TAG, "processOemConfig: Proceeding to set " +
                                "scheduled shut down time\n" +
                                " Parameter values are => $lenovoShutdown")
                        CSDKUtils.scheduledShutDownOrBootUp(context, lenovoShutdown, "lenovoShutDown")
                    }
                }
                it.key.equals("hideTaskBar") -> {
                    val lenovoTaskBar = it.value
                    if (lenovoTaskBar == null) false
                    else {
                        // Only "true" or "false" in any letter case pass: "TRUE" is accepted and
                        // becomes true through toBoolean, while "1" or "yes" fails without a call.
                        if (!"true".equals(lenovoTaskBar, true) && !"false".equals(lenovoTaskBar, true)) {
                            Logger.error(TAG, "processOemConfig: " +
                                    "Invalid value for Lenovo taskbar : => $lenovoTaskBar")
                            false
                        } else {
                            Logger.debug(TAG, "processOemConfig: " +
                                    "Proceeding to hide Lenovo taskbar : => $lenovoTaskBar")
                            // TIRAMISU is API level 33; on older releases the entry fails without
                            // calling CSDKUtils.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) CSDKUtils.hideTaskBar(context, lenovoTaskBar.toBoolean())
                            else {
                                Logger.error(TAG, "processOemConfig: Device is not running Android 13 or above, hence cannot change taskbar state.")
                                false
                            }
                        }
                    }
                }
                else -> {
                    Logger.error(TAG, "processOemConfig: No matching key found")
                    false
                }
            }
            Logger.debug(TAG, "processOemConfig: status = $status")
            // With statuses true, false, true the flag goes true, false, false, so the call
            // returns false although the last entry succeeded.
            operationSuccessStatus = operationSuccessStatus and status
            Logger.debug(TAG, "processOemConfig: LenovoConfigProcessor operation success result " +
                    "= $operationSuccessStatus")
        }
        return operationSuccessStatus
    }

    /**
     * No Lenovo specific globalSettings are handled; always returns false.
     */
    override fun processGlobalConfig(globalSettings: KeyPair?): Boolean {
        // The argument is ignored, null included.
        Logger.error(TAG, "processGlobalConfig: No functionalities implemented")
        return false
    }

    companion object {
        /**
         * Log tag for every Logger call in this class.
         */
        private const val TAG = "LenovoConfigProcessor"
    }
}
