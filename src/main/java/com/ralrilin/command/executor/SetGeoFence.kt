/*
 * Turns a remote command into a DPC geofence change. executeImpl first checks the platform level,
 * then stores the command's params in a field and picks enable or disable from the "state" entry.
 * enableGeoFence reads that stored field, so it depends on executeImpl having set it first. Both
 * paths hand the caller's callback straight to the DPC interface, which reports the outcome.
 */
package com.ralrilin.command.executor

import android.content.Context
import android.os.Build
import app.analytics.core.commandFailure
import app.logging2.Logger
import app.sync.logFailure
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils

class SetGeoFence(context: Context) : AbstractExecuter(context) {
    /**
     * Set on each executeImpl call and read afterwards by enableGeoFence.
     */
    private var params: Map<String, String>? = null
    override fun getTag(): String {
        return "SetGeoFence"
    }

    private fun enableGeoFence(callback: Callback?) {
        val name = params?.get("name") ?: "default"
        val latitude = params?.get("latitude")?.toDouble() ?: 0.0
        val longitude = params?.get("longitude")?.toDouble() ?: 0.0
        val radius = params?.get("radius")?.toFloat() ?: 0f
        val deviceActions = params?.get("device_actions")?.toInt() ?: 0
        CommandUtils.getDpcInterface().addGeoFence(
            context,
            name,
            latitude,
            longitude,
            radius,
            deviceActions,
            callback
        )
    }

    private fun disableGeoFence(callback: Callback?) {
        CommandUtils.getDpcInterface().removeGeoFence(callback, context)
    }

    override fun executeImpl(command: Command?, callback: Callback?) {
        // Below API 21 the command fails at once through the callback, and no DPC call is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val error = "Command not supported currently below Android version 5"
            logFailure(
                formatMessage(error, command),
                commandFailure(getTag(), "COMMAND", getTag())
            )
            callback?.onFailure(error)
            return
        }
        params = command?.params
        if (CommandUtils.isDebugBuild) {
            val sbParams = StringBuilder()
            params!!.entries.forEach { entry -> sbParams.append(entry.key + " : " + entry.value + " \n") }
            Logger.debug(getTag(), "Parameteres received : \n $sbParams")
        }
        // A missing "state", or null params, counts as "DISABLED", so such a command removes the
        // geofence. Any value other than the two listed throws instead of reporting through the
        // callback.
        when (val state = params?.get("state") ?: "DISABLED") {
            "DISABLED" -> {
                disableGeoFence(callback)
            }
            "ENABLED" -> {
                enableGeoFence(callback)
            }
            else -> throw IllegalStateException("Not a valid Geofence State $state")
        }
    }

    companion object
}
