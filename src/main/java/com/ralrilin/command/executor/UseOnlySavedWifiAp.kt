/*
 * Turns the restriction to saved Wi-Fi access points on or off. Callback, command, parameters and
 * DPC interface are validated in that order, with failures logged and reported. The flag then goes
 * to the DPC's useOnlySavedWifiAp. On success its device state callback builds a DeviceState
 * holding only that setting and passes it to updateDeviceStateAndNotifyCommandSuccess.
 */
package com.ralrilin.command.executor

import android.content.Context
import app.analytics.core.commandFailure
import app.sync.logFailure
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.elrarex.models.device_state.DeviceSettings
import com.ralrilin.elrarex.models.device_state.DeviceState
import io.selvarex.commons.PrefsHelper

class UseOnlySavedWifiAp(context: Context) : AbstractExecuter(context) {

    override fun getTag(): String {
        return "UseOnlySavedWifiAp"
    }

    override fun executeImpl(command: Command?, executerCallback: Callback?) {

        // Without a callback, the failure is written only to the local log, not to analytics.
        if (executerCallback == null) {
            Logger.error(getTag(), "executeImpl: Callback Object is Null")
            return
        }

        if (command == null) {
            val errorMessage = "executeImpl: Command Object is Null"
            // No formatMessage here because the command is null.
            logFailure(errorMessage,
                commandFailure(getTag(),
                    "COMMAND", getTag()))
            executerCallback.onFailure("Command Object is Null")
            return
        }

        val params = command.params
        // isNullOrEmpty rejects both a null map and an empty one.
        if (params.isNullOrEmpty()) {
            val errorMessage = "executeImpl: No parameters are provided"
            val errorMessageToReport = formatMessage(errorMessage, command)
            logFailure(errorMessageToReport,
                commandFailure(getTag(),
                    "COMMAND", getTag()))
            executerCallback.onFailure("No parameters are provided")
            return
        }

        val commandDpcInterface = CommandUtils.getDpcInterface()
        if (commandDpcInterface == null) {
            val errorMessage = "executeImpl: CommandDpcInterface is Null"
            val errorMessageToReport = formatMessage(errorMessage, command)
            logFailure(errorMessageToReport,
                commandFailure(getTag(),
                    "COMMAND", getTag()))
            executerCallback.onFailure("CommandDpcInterface is Null")
            return
        }

        // True only for "true" ignoring case; a non-empty map without this key yields false, which
        // lifts the restriction.
        val useOnlySavedAp = command.params["useOnlySavedAp"].toBoolean()
        Logger.debug(getTag(), "executeImpl: params = $useOnlySavedAp")

        PrefsHelper.getPreferences(context, "useOnlySavedAp", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("useOnlySavedAp", useOnlySavedAp)


        try {
            commandDpcInterface.useOnlySavedWifiAp(
                context,
                useOnlySavedAp,
                object : AbstractDeviceStateCallback(executerCallback) {
                    override fun onSuccess() {
                        // The state is built from the flag captured at call time, not read back
                        // from the device.
                        val deviceState = buildDeviceState(useOnlySavedAp)
                        updateDeviceStateAndNotifyCommandSuccess(deviceState, executerCallback)
                    }
                }
            )
            // Success is reported through the device state callback once the DPC completes. An
            // exception from it is passed to the callback as the failure.
        } catch (e: Exception) {
            executerCallback.onFailure(e)
        }
    }

    /**
     * A fresh DeviceSettings is used, so every field except useOnlySavedAp keeps its default
     * value.
     */
    fun buildDeviceState(useOnlySavedAp: Boolean): DeviceState {
        val deviceSettings = DeviceSettings()
        deviceSettings.useOnlySavedAp = useOnlySavedAp
        val deviceState = DeviceState()
        deviceState.deviceSettings = deviceSettings
        return deviceState
    }
}
