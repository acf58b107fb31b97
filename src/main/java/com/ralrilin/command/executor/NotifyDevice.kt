/*
 * Shows a message dialog on the device from command parameters and reports whether it appeared.
 * executeImpl checks the command, the DPC interface and the parameter map, then requires non-empty
 * "title" and "message" values. Each failure is logged through logFailure with a commandFailure
 * record and sent to the callback. The dialog also carries the current time from formatCurrentDate
 * plus the optional button_text and url, and the boolean from showMessageDialog chooses onSuccess
 * or a logged failure.
 */
package com.ralrilin.command.executor

import app.logging2.Logger

import android.content.Context
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.elrarex.models.MessageDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import app.analytics.core.commandFailure
import app.sync.logFailure
class NotifyDevice(context: Context): AbstractExecuter(context) {
    private val logTag = "NotifyDevice"
    override fun executeImpl(command: Command?, callback: Callback?) {
        // The null callback is only logged. It does not stop the dialog from being shown, but the
        // results are then dropped.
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
        if (command.params.isEmpty()) {
            val errorMessage = formatMessage("executeImpl: No parameters are provided", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("No parameters are provided")
            return
        }
        val title = command.params?.get("title")
        val message = command.params?.get("message")
        // button_text and url are optional and reach MessageDialog as null when absent.
        val buttonText = command.params?.get("button_text")
        val url = command.params?.get("url")
        if (title.isNullOrEmpty()) {
            val errorMessage = formatMessage("executeImpl: Title is not provided", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("Title is not provided")
            return
        }
        if (message.isNullOrEmpty()) {
            val errorMessage = formatMessage("executeImpl: Message is not provided", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("Message is not provided")
            return
        }
        val dateText = formatCurrentDate()
        val messageDialog = MessageDialog(title, message, dateText, buttonText, url)
        // A false return means the dialog was not shown, and it becomes a logged failure.
        val isMessageShown = dpcInterface.showMessageDialog(messageDialog)
        if (isMessageShown) {
            callback?.onSuccess()
        } else {
            val errorMessage = formatMessage("Message was Not Shown", command)
            logFailure(
                    errorMessage,
                    commandFailure(logTag, "COMMAND", logTag)
            )
            callback?.onFailure("Message was Not Shown")
        }
    }

    override fun getTag(): String {
        return this.logTag
    }

    companion object {
        private fun formatCurrentDate(): String {
            val calendar = Calendar.getInstance()
            // Resources.getSystem() gives the device's system configuration, so the first locale
            // in its list decides language and layout, not the app's own locale.
            val resources = Resources.getSystem()
            val locale = ConfigurationCompat.getLocales(resources.configuration)[0]
            // The pattern gives 12-hour time with an AM/PM marker, followed by the full weekday
            // name, the day of the month, the full month name and the four-digit year.
            val dateFormat = SimpleDateFormat("h:mm a, EEEE d MMMM yyyy", locale)
            return dateFormat.format(calendar.time)
        }
    }
}
