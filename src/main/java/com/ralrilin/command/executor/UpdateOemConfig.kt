/*
 * Applies an OEM settings config string from the "oemSettingsConfig" parameter through the DPC
 * interface and reports the outcome. A missing or empty config is not an error: success is
 * reported without calling the DPC. The only failure is applyOemSettings returning false, which is
 * logged, sent to analytics and passed to the callback.
 */
package com.ralrilin.command.executor

import android.content.Context
import android.text.TextUtils
import app.analytics.core.commandFailure
import app.sync.logFailure
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils

class UpdateOemConfig(context: Context?) : AbstractExecuter(context) {

    public override fun executeImpl(command : Command, callback: Callback) {
        var failure = false
        // Prefix for the failure text; at most one reason is appended after it.
        var failureMessage = "Reason(s): "
        val params = command.params
        Logger.debug("UpdateOemConfig", "executeImpl: params = $params")
        if (params.containsKey("oemSettingsConfig")) {
            val config = params["oemSettingsConfig"]
            // An empty value is skipped just like an absent key, so it ends in executionSuccess.
            if (!TextUtils.isEmpty(config)) {
                Logger.debug("UpdateOemConfig", "executeImpl: oem settings config = $config")
                if (!CommandUtils.getDpcInterface().applyOemSettings(context, config)) {
                    failure = true
                    failureMessage += "Failed to execute supplied oem settings"
                    Logger.error("UpdateOemConfig", "executeImpl: $failureMessage")
                }
            }
        }

        if (failure) {
            executionFailure(callback, failureMessage, command)
        } else {
            executionSuccess(callback)
        }
    }

    /**
     * [callback.onFailure] is called with [failureReason] as parameter to the function
     */
    private fun executionFailure(callback: Callback, failureReason: String, command: Command) {
        // getTag supplies both the tag and the command name for the analytics event.
        val errorMessageToReport = formatMessage(failureReason, command)
        logFailure(errorMessageToReport,
            commandFailure(getTag(),
                "COMMAND",
                getTag()))
        callback.onFailure(failureReason)
    }

    private fun executionSuccess(callback: Callback) {
        callback.onSuccess()
    }

    override fun getTag(): String {
        return "UpdateOemConfig"
    }
}
