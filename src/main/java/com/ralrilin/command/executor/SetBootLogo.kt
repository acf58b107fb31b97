/*
 * Sets the device boot logo from the bootLogoUrl param after checking the callback, command, DPC
 * interface, params, URL and branding support in that order. Each failed check after the callback
 * check logs a failure event and calls onFailure. On success, a BrandingInfo holding only the logo
 * URL goes to the DPC interface with the callback, and the interface reports the result.
 */
package com.ralrilin.command.executor

import android.content.Context
import app.analytics.core.commandFailure
import app.logging2.Logger
import app.sync.logFailure
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.elrarex.models.branding.BrandingInfo

internal class SetBootLogo(context: Context) : AbstractExecuter(context) {
    override fun getTag(): String {
        return "SetBootLogo"
    }

    override fun executeImpl(command: Command?, callback: Callback?) {
        if (callback == null) {
            // Without a callback nothing can be reported, so the command is only logged.
            Logger.error("SetBootLogo", "executeImpl: Callback Object is Null")
            return
        }

        if (command == null) {
            val msg = "Command Object is Null"
            logFailure("executeImpl: $msg", commandFailure("SetBootLogo", "COMMAND", "SetBootLogo"))
            callback.onFailure(msg)
            return
        }

        if (CommandUtils.getDpcInterface() == null) {
            val msg = "CommandDpcInterface is Null"
            logFailure(formatMessage("executeImpl: $msg", command),commandFailure("SetBootLogo", "COMMAND", "SetBootLogo"))
            callback.onFailure(msg)
            return
        }

        if (command.params.isNullOrEmpty()) {
            val msg = "No parameters are provided"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetBootLogo", "COMMAND", "SetBootLogo"))
            callback.onFailure(msg)
            return
        }

        val brandingInfo = BrandingInfo()
        // Only the logo URL is set; other BrandingInfo fields are left as constructed.
        command.params["bootLogoUrl"]?.let { brandingInfo.bootLogoUrl = it }
        if (brandingInfo.bootLogoUrl.isNullOrEmpty()) {
            val msg = "No URL or an Empty URL Provided"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetBootLogo", "COMMAND", "SetBootLogo"))
            callback.onFailure(msg)
            return
        }

        // Support is checked last, so a missing or empty URL is reported even on devices without
        // branding support.
        if (!CommandUtils.getDpcInterface().isBrandingSupported(context)) {
            val msg = "Command is Not Supported on this Device"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetBootLogo", "COMMAND", "SetBootLogo"))
            callback.onFailure(msg)
            return
        }

        CommandUtils.getDpcInterface().setBootLogo(context, brandingInfo, callback)
    }
}
