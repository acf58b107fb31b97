/*
 * Shows or hides the navigation and status bars through NavBarController, driven by tesShowBars,
 * the only oemConfig key it handles. Every entry is processed and its status folded into one
 * running flag. Any unknown key or invalid value therefore makes the call return false, while
 * later entries still run. A null or empty list fails at once, and processGlobalConfig handles
 * nothing and always fails.
 */
package com.ralrilin.elrarex.oemconfig

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair
import com.ralrilin.elrarex.utils.NavBarController

/**
 * Processes generic custom settings for tes.
 */
class TesConfigProcessor(context: Context) : ConfigProcessor(context) {
    /**
     * The function processes generic custom settings for tes
     *
     * param oemConfig list of keyPair of oemConfig
     * return Boolean value which represents if all operations were successful
     */
    override fun processOemConfig(oemConfig: List<KeyPair>?): Boolean {
        if (oemConfig == null || oemConfig.isEmpty()) {
            Logger.error(TAG, "processOemConfig: oemConfig is $oemConfig")
            return false
        }
        var operationSuccessStatus = true
        oemConfig.forEach {
            Logger.debug(TAG, "processOemConfig: tesConfigParams -> key: ${it.key}, value: ${it.value}")
            // when compares the key with equals, so matching is exact and case-sensitive:
            // "TesShowBars" falls to the else branch.
            val status =
                when (it.key) {
                    "tesShowBars" -> {
                        val showBars = it.value
                        if (showBars == null) false
                        else {
                            // The value matches in any letter case: "TRUE" sets state 1 and
                            // "False" sets state 0, and the result of setBarState becomes the
                            // entry's status. Other text, such as "yes", fails without a call.
                            if ("true".equals(showBars, true)) {
                                Logger.debug(TAG, "processOemConfig: Proceeding to show navigation and status bars")
                                NavBarController.setBarState(context, 1)
                            } else {
                                if ("false".equals(showBars, true)) {
                                    Logger.debug(TAG, "processOemConfig: Proceeding to hide navigation and status bars")
                                    NavBarController.setBarState(context, 0)
                                } else false
                            }
                        }
                    }
                    else -> {
                        Logger.error(TAG, "processOemConfig: No matching key found")
                        false
                    }
                }
            Logger.debug(TAG, "processOemConfig: status = $status")
            // Once any entry fails, the flag stays false for the rest of the loop. For example,
            // statuses true, false give a result of false.
            operationSuccessStatus = operationSuccessStatus and status
            Logger.debug(TAG, "processOemConfig: TesConfigProcessor operation success result " +
                    "= $operationSuccessStatus")
        }
        return operationSuccessStatus
    }

    /**
     * No tes specific globalSettings are handled; always returns false.
     */
    override fun processGlobalConfig(oemConfig: KeyPair?): Boolean {
        // The argument is ignored, null included.
        Logger.error(TAG, "processGlobalConfig: No functionalities implemented")
        return false
    }

    companion object {
        /**
         * Log tag for every Logger call in this class.
         */
        private const val TAG = "TesConfigProcessor"
    }
}
