/*
 * Validates a beep command and asks the DPC interface to beep for the requested duration.
 * executeImpl checks the command, its parameter map, the interface from CommandUtils and the
 * "duration" parameter in turn, and stops at the first problem. Each such failure is logged
 * through logFailure with a commandFailure record and reported to the callback with a short
 * message. Only a duration that parses as an integer from 1 to 300 reaches beep, and beep's
 * boolean result picks onSuccess or a final logged failure.
 */
package com.ralrilin.command.executor

import app.logging2.Logger

import android.content.Context
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import app.analytics.core.commandFailure
import app.sync.logFailure
class BeepDevice(context: Context?) : AbstractExecuter(context) {
    private val logTag = "BeepDevice"
    override fun executeImpl(command: Command?, callback: Callback?) {
        // A null callback is only logged. Execution goes on, and the callback?. calls drop every
        // later result.
        if (callback == null) Logger.debug(logTag, "executeImpl: Callback Object is Null")
        if (command == null) {
            val errorMessage = "executeImpl: Command Object is Null"
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("Command Object is Null")
            return
        }
        // A null map makes the safe call yield null, and null != false is true, so a missing map
        // and an empty map take the same failure path.
        if (command.params?.isNullOrEmpty() != false) {
            val errorMessage = formatMessage("executeImpl: No parameters are provided", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("No parameters are provided")
            return
        }
        val dpcInterface = CommandUtils.getDpcInterface()
        if (dpcInterface == null) {
            val errorMessage = formatMessage("executeImpl: CommandDpcInterface is Null", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("CommandDpcInterface is Null")
            return
        }
        val durationStr = command.params.get("duration")
        if (durationStr.isNullOrEmpty()) {
            val errorMessage = formatMessage("executeImpl: Duration is not provided", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("Duration is not provided")
            return
        }
        // toInt accepts only whole decimal numbers with an optional sign. "30" gives 30, while
        // "30.5" or "abc" throw NumberFormatException and end here.
        val duration = try {
            durationStr.toInt()
        } catch (e: NumberFormatException) {
            val errorMessage = formatMessage("executeImpl: Duration value is not a valid integer number", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("Duration value is not a valid integer number")
            return
        }
        // Both bounds are inclusive: "0" and "-5" fail here, "301" fails below, and "1" or "300"
        // go on to beep.
        if (duration <= 0) {
            val errorMessage = formatMessage("executeImpl: Duration can't be 0 or negative", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("Duration can't be 0 or negative")
            return
        }
        if (duration > 300) {
            val errorMessage = formatMessage("executeImpl: Duration can't be greater than 300 seconds", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("Duration can't be greater than 300 seconds")
            return
        }
        // beep returns a boolean, and false becomes a logged, reported failure rather than an
        // exception.
        if (dpcInterface.beep(duration)) {
            callback?.onSuccess()
        } else {
            val errorMessage = formatMessage("executeImpl: Something went wrong. Beep failed.", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("Something went wrong. Beep failed.")
        }
    }

    override fun getTag(): String {
        return logTag
    }
}
