/*
 * Forwards an internal task, given as a name and a value in the command parameters, to the DPC
 * interface's processInternalCommand, which receives the callback and reports the result.
 */
package com.ralrilin.command.executor

import app.logging2.Logger

import android.content.Context
import android.text.TextUtils
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
class EsperInternal(context: Context): AbstractExecuter(context) {

    private val logTag = "EsperInternal"
    override fun executeImpl(cmd: Command?, cb: Callback?) {
        // Without a callback the command is only logged and nothing else happens.
        if (cb == null) {
            Logger.debug(logTag, "executeImpl: callback null")
        } else {
            // The interface is checked before the parameters, so a missing interface is reported
            // even when the parameters are also missing.
            val commandDpcInterface = CommandUtils.getDpcInterface()
            if (commandDpcInterface == null) {
                Logger.debug(logTag, "executeImpl: command params null")
                cb.onFailure("Invalid Interface : Null")
            } else if (cmd?.params == null) {
                Logger.debug(logTag, "executeImpl: command params null")
                cb.onFailure("Empty Params")
            } else {
                val taskName = cmd.params?.get("esperInternalTaskName")
                val taskValue = cmd.params?.get("esperInternalTaskValue")
                Logger.debug(logTag, " executeImpl key = $taskName , value = $taskValue")
                // TextUtils.isEmpty is true for both null and "", so both parameters must be
                // present and non-empty.
                if (TextUtils.isEmpty(taskName) || TextUtils.isEmpty(taskValue)) {
                    cb.onFailure("Invalid arguments")
                } else {
                    commandDpcInterface.processInternalCommand(context, taskName, taskValue, cb)
                }
            }
        }
    }

    override fun getTag(): String {
        return logTag
    }
}
