/*
 * Turns notifications for one package on or off through the DPC interface, then reads the setting
 * back to confirm it took effect. Params, the DPC interface, notificationsState, packageName and
 * the supervisor's permissions are checked in that order. The first check that fails logs a
 * failure event through logFailure and calls onFailure with its message.
 */
package com.ralrilin.command.executor

import android.content.Context
import android.text.TextUtils
import app.analytics.core.commandFailure
import app.sync.logFailure
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.elrarex.manager.SupervisorManager
import app.logging2.Logger
internal class SetAppNotifications(context: Context?) : AbstractExecuter(context) {
    override fun getTag(): String {
        return "SetAppNotifications"
    }

    public override fun executeImpl(command: Command, callback: Callback) {
        val param = command.params
        if (param == null || param.isEmpty()) {
            val msg = "Command object params is null"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetAppNotifications", "COMMAND", "SetAppNotifications"))
            callback.onFailure(msg)
            return
        }

        // Checked up front because the later steps call methods on the interface it returns.
        if (CommandUtils.getDpcInterface() == null) {
            val msg = "CommandDpcInterface is Null"
            logFailure(formatMessage("executeImpl: $msg", command),commandFailure("SetAppNotifications", "COMMAND", "SetAppNotifications"))
            callback.onFailure(msg)
            return
        }
        val appNotificationState: String? = param["notificationsState"]
        if (TextUtils.isEmpty(appNotificationState)) {
            val msg = "App notification state not provided"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetAppNotifications", "COMMAND", "SetAppNotifications"))
            callback.onFailure(msg)
            return
        }
        val packageName: String? = param["packageName"]
        if (TextUtils.isEmpty(packageName)) {
            val msg = "Package Name not provided"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetAppNotifications", "COMMAND", "SetAppNotifications"))
            callback.onFailure(msg)
            return
        }
        // Checked after the params, so a device lacking supervisor permissions still reports a
        // missing param first.
        if (SupervisorManager.lacksRequiredPermissions(context)) {
            val msg = "Supervisor not available for the device, can't perform action"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetAppNotifications", "COMMAND", "SetAppNotifications"))
            callback.onFailure(msg)
            return
        }
        // Only "ENABLED" in any letter case means on; every other non-empty value, such as
        // "disabled", turns notifications off.
        val enableNotifications = "ENABLED".equals(appNotificationState, ignoreCase = true)
        Logger.debug("SetAppNotifications", "executeImpl : Package Name: $packageName, Enable Notifications: $enableNotifications")
        // The result of the set call is not looked at; success is judged only by the read-back
        // below.
        CommandUtils.getDpcInterface().setAppNotifications(context, packageName, enableNotifications)

        var getAppNotificationsResult = CommandUtils.getDpcInterface().getAppNotifications(context, packageName)
        Logger.debug("SetAppNotifications", "executeImpl : getAppNotificationsResult -> result: $getAppNotificationsResult")

        // For example, asking for ENABLED when the read-back returns false ends in onFailure,
        // while a matching value ends in onSuccess.
        if (enableNotifications == getAppNotificationsResult) {
            callback.onSuccess()
        } else {
            val msg = "Unable to change the app's notification setting"
            logFailure(formatMessage("executeImpl: $msg", command), commandFailure("SetAppNotifications", "COMMAND", "SetAppNotifications"))
            callback.onFailure(msg)
        }
    }
}
