/*
 * Sets the device boot animation from a URL in the command params by handing the DPC interface a
 * BrandingInfo that carries only that URL. Callback, command, DPC interface, params, URL and
 * branding support are checked in that order. Each failure after the callback check logs a failure
 * event and calls onFailure. When all checks pass, the DPC interface takes the callback and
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

internal class SetBootAnimation(context: Context) : AbstractExecuter(context) {
    override fun getTag(): String {
        return "SetBootAnimation"
    }

    override fun executeImpl(command: Command?, callback: Callback?) {
        // With no callback there is nowhere to report to, so the command is only logged and
        // dropped.
        if (callback == null) {
            Logger.error("SetBootAnimation", "executeImpl: Callback Object is Null")
            return
        }

        if (command == null) {
            val msg = "Command Object is Null"
            // The message is not passed through formatMessage here, since there is no command to
            // format it with.
            logFailure("executeImpl: $msg", commandFailure("SetBootAnimation", "COMMAND", "SetBootAnimation"))
            callback.onFailure(msg)
            return
        }

        if (CommandUtils.getDpcInterface() == null) {
            val msg = "CommandDpcInterface is Null"
            logFailure(formatMessage("executeImpl: $msg", command),commandFailure("SetBootAnimation", "COMMAND", "SetBootAnimation"))
            callback.onFailure(msg)
            return
        }

        if (command.params.isNullOrEmpty()) {
            val msg = "No parameters are provided"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetBootAnimation", "COMMAND", "SetBootAnimation"))
            callback.onFailure(msg)
            return
        }

        val brandingInfo = BrandingInfo()
        // A missing key leaves the field unassigned on the new BrandingInfo; the check below
        // rejects it when it is null or empty.
        command.params["bootAnimationUrl"]?.let { brandingInfo.bootAnimationUrl = it }
        if (brandingInfo.bootAnimationUrl.isNullOrEmpty()) {
            val msg = "No URL or an Empty URL Provided"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetBootAnimation", "COMMAND", "SetBootAnimation"))
            callback.onFailure(msg)
            return
        }

        if (!CommandUtils.getDpcInterface().isBrandingSupported(context)) {
            val msg = "Command is Not Supported on this Device"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetBootAnimation", "COMMAND", "SetBootAnimation"))
            callback.onFailure(msg)
            return
        }

        CommandUtils.getDpcInterface().setBootAnimation(context, brandingInfo, callback)
    }

    companion object {
        //License status intent action
        private const val LICENSE_STATUS_ACTION = "lenovo.csdk.intent.action.LICENSE_STATUS"

        //Intent extra keys
        private const val ERROR_CODE_EXTRA = "error_code"
        private const val ERROR_DESC_EXTRA = "error_desc"
    }
}
