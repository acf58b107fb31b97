/*
 * Validates a widget placement command and hands the work to a subscriber over EventBus. The
 * checks run in a fixed order: callback, command, DPC interface, launcher-less mode, kiosk app,
 * parameters, the "enable" flag, and the class name when adding. Each rejection is logged through
 * logFailure with commandFailure analytics and reported via onFailure. Success is never reported
 * here: the callback travels in the event map as "callbackObject", so the subscriber of
 * "AddWidget" or "RemoveWidget" must complete it.
 */
package com.ralrilin.command.executor

import android.content.Context
import android.text.TextUtils
import app.analytics.core.commandFailure
import app.sync.logFailure
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.observer.EventBus

class SetWidget(context: Context) : AbstractExecuter(context) {

    companion object {
        /**
         * Used for logging and analytics, while getTag returns its own copy of the same literal,
         * so renaming one does not change the other.
         */
        private const val tag_name = "SetWidget"
    }

    override fun getTag(): String {
        return "SetWidget"
    }

    override fun executeImpl(command: Command?, executerCallback: Callback?) {
        // Checked first because every later failure path reports through the callback; without one
        // the failure can only be logged, and the caller hears nothing.
        if (executerCallback == null) {
            val errorMessage = "executeImpl: Callback Object is Null"
            val errorMessageToReport = formatMessage(errorMessage, command)
            logFailure(errorMessageToReport,
                    commandFailure(tag_name,
                            "COMMAND",
                            "SetWidget"))
            return
        }

        if (command == null) {
            val errorMessage = "executeImpl: Command Object is Null"
            // formatMessage receives the null command here, since no command data exists to
            // attach.
            val errorMessageToReport = formatMessage(errorMessage, command)
            logFailure(errorMessageToReport,
                    commandFailure(tag_name,
                            "COMMAND",
                            "SetWidget"))
            executerCallback.onFailure("Command Object is Null")
            return
        }

        val commandDpcInterface = CommandUtils.getDpcInterface()

        if (commandDpcInterface == null) {
            val errorMessage = "executeImpl: CommandDpcInterface is Null"
            val errorMessageToReport = formatMessage(errorMessage, command)
            logFailure(errorMessageToReport,
                    commandFailure(tag_name,
                            "COMMAND",
                            "SetWidget"))
            executerCallback.onFailure("CommandDpcInterface is Null")
            return
        }

        // Launcher-less mode is tested before kiosk mode, so when both hold the launcher-less
        // message is the one reported.
        if (commandDpcInterface.isLauncherLessMode(context)) {
            val errorMessage = "executeImpl: Widget can't be placed in launcher less mode."
            val errorMessageToReport = formatMessage(errorMessage, command)
            logFailure(errorMessageToReport,
                    commandFailure(tag_name,
                            "COMMAND",
                            "SetWidget"))
            executerCallback.onFailure("Widget can't be placed in launcher less mode.")
            return
        }

        if (commandDpcInterface.isKioskAppInstalled(context)) {
            val errorMessage = "executeImpl: Widget can't be placed in kiosk mode"
            val errorMessageToReport = formatMessage(errorMessage, command)
            logFailure(errorMessageToReport,
                    commandFailure(tag_name,
                            "COMMAND",
                            "SetWidget"))
            executerCallback.onFailure("Widget can't be placed in kiosk mode")
            return
        }

        // An empty map fails here, before the key lookup, which keeps "No parameters" distinct
        // from a non-empty map that lacks "enable".
        if (command.params.isEmpty()) {
            val errorMessage = "executeImpl: No parameters are provided"
            val errorMessageToReport = formatMessage(errorMessage, command)
            logFailure(errorMessageToReport,
                    commandFailure(tag_name,
                            "COMMAND",
                            "SetWidget"))

            executerCallback.onFailure("No parameters are provided")
            return
        }

        val enableWidgetKey = "enable"
        // The result is null only when the key is absent; any present value other than "true"
        // (ignoring case) becomes false. For example, "yes" or "1" yields false and takes the
        // remove path.
        val enable = command.params[enableWidgetKey]?.toBoolean()

        if (enable == null) {
            val errorMessage = "executeImpl: Enable parameter is not provided"
            val errorMessageToReport = formatMessage(errorMessage, command)
            logFailure(errorMessageToReport,
                    commandFailure(tag_name,
                            "COMMAND",
                            "SetWidget"))

            executerCallback.onFailure("Enable parameter is not provided")
            return
        }

        val widgetClassNameKey = "widgetClassName"
        var widgetClassName: String? = null
        // A class name is required only when adding; for removal widgetClassName stays null and
        // any supplied name is ignored.
        if (enable) {
            /*
            * When we have to add the widget we need to provide widget class name,
            * for that check if the class name is provided in the data or not
            */
            if (TextUtils.isEmpty(command.params[widgetClassNameKey])) {
                val errorMessage = "executeImpl: Widget class name is not provided"
                val errorMessageToReport = formatMessage(errorMessage, command)

                logFailure(errorMessageToReport,
                        commandFailure(tag_name,
                                "COMMAND",
                                "SetWidget"))

                executerCallback.onFailure("Widget class name is not provided")
                return
            }
            widgetClassName = command.params[widgetClassNameKey]
        }

        Logger.debug(tag_name, "executeImpl: widget class name = $widgetClassName")

        // Now publish the add or remove widget event to its subscriber
        val eventObject = hashMapOf<String, Any?>()
        // The key is added only when a name exists, so RemoveWidget events carry just the
        // callback.
        widgetClassName?.apply { eventObject[widgetClassNameKey] = this }
        // The subscriber owns this callback from here on and must call onSuccess or onFailure
        // itself.
        eventObject["callbackObject"] = executerCallback

        if (enable) {
            Logger.debug(tag_name, "executeImpl: Sending event to add a widget with class name: $widgetClassName")
            // The topic names are string literals that must match the subscriber's registration
            // exactly, or no one completes the callback.
            EventBus.publish("AddWidget", eventObject)
        } else {
            Logger.debug(tag_name, "executeImpl: Sending event to remove the widget")
            EventBus.publish("RemoveWidget", eventObject)
        }
    }
}
