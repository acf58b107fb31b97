package com.ralrilin.command.executor

import android.content.Context
import app.analytics.core.FailureEvents
import app.lib.analytics.sync.logFailureThrowable
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import io.selvarex.commons.PrefsHelper

/**
 * Executor class for the commands that gets sent to change the timezone automatically.
 *
 * On success, sets the flag timezone_updated_via_command inside PrefsHelper LOCATION_DATA to true.
 */
class SetTimezone(context: Context) : AbstractExecuter(context) {

    private var params: Map<String, String>? = null
    override fun getExecutorName(): String {
        return "SetTimeZone"
    }

    private fun saveTimezoneUpdatedFlag() {
        PrefsHelper.getPreferences(context, LOCATION_DATA, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(TIMEZONE_UPDATED_VIA_COMMAND, true)
    }

    override fun executeImpl(command: Command?, callback: Callback?) {
        // A null command leaves params null, so an empty timezone string is passed to the DPC,
        // which decides the outcome.
        params = command?.params
        val timeZoneString = params?.get("timezone_string") ?: ""
        CommandUtils.getDpcInterface()
                .setTimezone(
                        context,
                        timeZoneString,
                        object : Callback {
                            // saveTimezoneUpdatedFlag is called only on this success path;
                            // failures leave the flag as it was.
                            override fun onSuccess() {
                                saveTimezoneUpdatedFlag()
                                callback?.onSuccess()
                            }

                            // The failure is logged with the command details before the same
                            // throwable is passed to the caller.
                            override fun onFailure(e: Throwable?) {
                                logFailureThrowable(
                                        appendCommandDetails("onFailure : " + e?.localizedMessage, command),
                                        e,
                                        FailureEvents.commandFailure(
                                                executorName, "COMMAND", executorName
                                        )
                                )
                                callback?.onFailure(e)
                            }

                            // Progress, start, message and status events are dropped; only the
                            // final outcome reaches the caller.
                            override fun onProgressChanged(progress: Int) {}

                            override fun onStarted() {}

                            override fun onMessage(message: String?) {}

                            override fun onStatusChanged(code: Int, message: String?) {}
                        }
                )
    }

    companion object {
        /**
         * The preference file name and key must match wherever this flag is read.
         */
        private const val LOCATION_DATA = "location_data"
        private const val TIMEZONE_UPDATED_VIA_COMMAND = "timezone_updated_via_command"
    }
}
