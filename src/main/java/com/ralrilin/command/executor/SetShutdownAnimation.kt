/*
 * Applies a shutdown animation URL taken from a command through the DPC interface. executeImpl
 * runs a fixed chain of guards: callback, command, DPC interface, params, URL and device support.
 * The first guard that fails logs a command failure and ends the call. Only when all pass is a
 * BrandingInfo holding the URL handed to the DPC interface together with the callback, which then
 * reports the result.
 */
package com.ralrilin.command.executor

import android.content.Context
import app.analytics.core.commandFailure
import app.logging2.Logger
import app.sync.logFailure
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.elrarex.models.branding.BrandingInfo

/**
 * Sets the Shutdown Animation on the Device
 *
 * This command sets the shutdown animation on the User Interface from the
 * remotely passed Shutdown Animation URL.
 */
class SetShutdownAnimation(context: Context) : AbstractExecuter(context) {

    override fun executeImpl(command: Command?, callback: Callback?) {
        // Without a callback there is nowhere to report, so this case is only written to the error
        // log and no analytics failure is sent.
        if (callback == null) {
            Logger.error("SetShutdownAnimation", "executeImpl: Callback Object is Null")
            return
        }
        if (command == null) {
            val message = "executeImpl: Command Object is Null"
            logFailure(
                    message,
                    commandFailure(
                            getTag(),
                            "COMMAND",
                            getTag()
                    ))
            callback.onFailure("Command Object is Null")
            return
        }
        if (CommandUtils.getDpcInterface() == null) {
            val message = formatMessage("executeImpl: CommandDpcInterface is Null", command)
            logFailure(message,
                    commandFailure(
                            getTag(),
                            "COMMAND",
                            getTag()
                    ))
            callback.onFailure("CommandDpcInterface is Null")
            return
        }
        // Checks only that some params exist, not that the URL key is among them. A map holding
        // only other keys passes here and is caught by the URL check below.
        if (command.params.isNullOrEmpty()) {
            val message = formatMessage(
                    "executeImpl: No parameters are provided",
                    command
            )
            logFailure(
                    message,
                    commandFailure(
                            getTag(),
                            "COMMAND",
                            getTag()
                    ))
            callback.onFailure("No parameters are provided")
            return
        }
        val brandingInfo = BrandingInfo()
        // The null check keeps toString() from turning a missing value into the text "null".
        if (command.params?.get("shutdownAnimationUrl") != null) {
            brandingInfo.shutdownAnimationUrl = command.params?.get("shutdownAnimationUrl").toString()
        }
        // Catches both an absent key, where the field keeps what BrandingInfo() sets, and a
        // present but empty string. For example, "shutdownAnimationUrl" -> "" fails here.
        if (brandingInfo.shutdownAnimationUrl.isNullOrEmpty()) {
            val message = formatMessage("executeImpl: No URL or an Empty URL Provided", command)
            logFailure(
                    message,
                    commandFailure(
                            getTag(),
                            "COMMAND",
                            getTag()
                    ))
            callback.onFailure("No URL or an Empty URL Provided")
            return
        }
        // Support is decided by the DPC interface for this context. An unsupported device gets a
        // failure instead of the set call.
        if (!CommandUtils.getDpcInterface().isShutdownAnimationSupported(context)) {
            val message = formatMessage(
                    "executeImpl: Command is Not Supported on this Device",
                    command
            )
            logFailure(
                    message,
                    commandFailure(
                            getTag(),
                            "COMMAND",
                            getTag()
                    ))
            callback.onFailure("Command is Not Supported on this Device")
        } else {
            CommandUtils.getDpcInterface().setShutdownAnimation(context, brandingInfo, callback)
        }
    }

    override fun getTag(): String {
        return "SetShutdownAnimation"
    }

    companion object
}
