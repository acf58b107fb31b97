/*
 * Applies a named user restriction through the DPC interface. executeImpl validates in order:
 * params present, DPC interface available, a non-empty "userRestrictionState", then a non-empty
 * "userRestrictionName". On the first miss it logs a command failure and reports it to the
 * callback. When all are present it derives a boolean from the state, calls setUserRestriction
 * directly, and reports success right after that call returns.
 */
package com.ralrilin.command.executor

import android.content.Context
import android.text.TextUtils
import app.analytics.core.commandFailure
import app.logging2.Logger
import app.sync.logFailure
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils

/**
 * Sets user restriction on the device
 *
 * Passed command includes user restriction name and state which can be applied on the device.
 * This command executer enforces the user restriction on the device basically it sets the
 * passing user restriction name to on/off according to the passed state (DISABLED / ENABLED)
 */
class SetUserRestriction(context: Context?) : AbstractExecuter(context) {

    override fun getTag(): String {
        return "SetUserRestriction"
    }

    /**
     * Unlike the other executers shown, command and callback are non-null parameters, so no null
     * guards for them are needed.
     */
    public override fun executeImpl(command: Command, callback: Callback) {
        val params = command.params
        if (params.isNullOrEmpty()) {
            val message = formatMessage("executeImpl: Command object params is null", command)
            logFailure(
                    message,
                    commandFailure(getTag(), "COMMAND", getTag())
            )
            callback.onFailure("Command object params is null")
            return
        }
        if (CommandUtils.getDpcInterface() == null) {
            val message = formatMessage("executeImpl: CommandDpcInterface is Null", command)
            logFailure(
                    message,
                    commandFailure(getTag(), "COMMAND", getTag())
            )
            callback.onFailure("CommandDpcInterface is Null")
            return
        }
        val restrictionState = params["userRestrictionState"]
        // TextUtils.isEmpty treats both a missing key (null) and "" as not provided.
        if (TextUtils.isEmpty(restrictionState)) {
            val message = formatMessage("executeImpl: User restriction state not provided", command)
            logFailure(message, commandFailure(getTag(), "COMMAND", getTag()))
            callback.onFailure("User restriction state not provided")
            return
        }
        val restrictionName = params["userRestrictionName"]
        if (TextUtils.isEmpty(restrictionName)) {
            val message = formatMessage("executeImpl: User restriction name not provided", command)
            logFailure(message, commandFailure(getTag(), "COMMAND", getTag()))
            callback.onFailure("User restriction name not provided")
            return
        }
        val enabled =
        "DISABLED".equals(restrictionState, ignoreCase = true)
        Logger.debug(
                getTag(), "executeImpl : " +
                "User Restriction Name: $restrictionName, and User Restriction State: $enabled"
        )
        // The result of this call is not checked, so success is reported whenever it returns
        // without throwing.
        CommandUtils.getDpcInterface().setUserRestriction(context, restrictionName, enabled)
        callback.onSuccess()
    }

    companion object
}
