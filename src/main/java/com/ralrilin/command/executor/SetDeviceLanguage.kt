/*
 * Changes the device language to the deviceLanguage param through the DPC interface, after
 * checking the callback, command, DPC interface, params and the value in that order. Each failed
 * check after the callback check logs a failure event and calls onFailure. On success, the DPC
 * interface receives the callback and reports the result.
 */
package com.ralrilin.command.executor

import android.content.Context
import app.analytics.core.commandFailure
import app.logging2.Logger
import app.sync.logFailure
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils

internal class SetDeviceLanguage(context: Context) : AbstractExecuter(context) {
    /**
     * Used as the log tag and as the first and third arguments of every commandFailure event.
     */
    private val tag : String = "SetDeviceLanguage"

    override fun getTag(): String {
        return tag
    }

    override fun executeImpl(command: Command?, callback: Callback?) {
        if (callback == null) {
            Logger.error(tag, "executeImpl: Callback Object is Null")
            return
        }

        if (command == null) {
            val msg = "Command Object is Null"
            logFailure("executeImpl: $msg", commandFailure(tag, "COMMAND", tag))
            callback.onFailure(msg)
            return
        }

        if (CommandUtils.getDpcInterface() == null) {
            val msg = "CommandDpcInterface is Null"
            logFailure(formatMessage("executeImpl: $msg", command),commandFailure(tag, "COMMAND", tag))
            callback.onFailure(msg)
            return
        }

        if (command.params.isNullOrEmpty()) {
            val msg = "No parameters are provided"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure(tag, "COMMAND", tag))
            callback.onFailure(msg)
            return
        }

        // The value is passed on unchanged; no language format is checked here.
        val deviceLanguage = command.params["deviceLanguage"]
        if (deviceLanguage.isNullOrEmpty()) {
            val msg = "deviceLanguage is not provided"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure(tag, "COMMAND", tag))
            callback.onFailure(msg)
            return
        }

        CommandUtils.getDpcInterface().setDeviceLanguage(context, deviceLanguage, callback)
    }
}
