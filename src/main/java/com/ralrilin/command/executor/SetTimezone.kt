/*
 * Forwards a timezone from a command to the DPC interface and adapts its callback. executeImpl
 * stores the params, reads "timezone_string" and passes an adapter to the DPC call. On success the
 * adapter first runs saveTimezoneUpdatedFlag and then notifies the caller. On failure it logs the
 * throwable with a command failure before passing it on.
 */
package com.ralrilin.command.executor

import android.content.Context
import app.analytics.core.commandFailure
import app.sync.logFailureThrowable
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import io.selvarex.commons.PrefsHelper

/**
 * Executor class for the commands that gets sent to change the timezone automatically.
 *
 * On success, sets the flag timezone_updated_via_command inside PrefsHelper LOCATION_DATA to true.
 */
class SetTimezone(context: Context) : AbstractExecuter(context) {

    /**
     * Filled by executeImpl before the DPC call.
     */
    private var params: Map<String, String>? = null
    override fun getTag(): String {
        return "SetTimeZone"
    }

    private fun saveTimezoneUpdatedFlag() {
        PrefsHelper.getPreferences(context, LOCATION_DATA, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(TIMEZONE_UPDATED_VIA_COMMAND, true)
    }

    override fun executeImpl(command: Command?, callback: Callback?) {
        params = command?.params
        // A missing key becomes an empty string, which is still sent to the DPC interface; no
        // validation happens here.
        val timeZoneString = params?.get("timezone_string") ?: ""
        CommandUtils.getDpcInterface()
                .setTimezone(
                        context,
                        timeZoneString,
                        object : CallbackAdapter() {
                            // The flag step runs before the caller hears of success.
                            override fun onSuccess() {
                                saveTimezoneUpdatedFlag()
                                callback?.onSuccess()
                            }

                            // e may be null, in which case the logged message reads "onFailure :
                            // null".
                            override fun onFailure(e: Throwable?) {
                                logFailureThrowable(
                                        formatMessage("onFailure : " + e?.localizedMessage, command),
                                        e,
                                        commandFailure(
                                                getTag(), "COMMAND", getTag()
                                        )
                                )
                                callback?.onFailure(e)
                            }

                            // Progress and the other events are dropped; only the
                            // final outcome reaches the caller.
                            override fun onProgressChanged(progress: Int) {}
                        }
                )
    }

    companion object {
        /**
         * Name of the preferences file and the boolean key that saveTimezoneUpdatedFlag uses.
         */
        private const val LOCATION_DATA = "location_data"
        private const val TIMEZONE_UPDATED_VIA_COMMAND = "timezone_updated_via_command"
    }
}
