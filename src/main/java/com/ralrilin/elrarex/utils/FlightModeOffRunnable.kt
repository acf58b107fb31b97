/*
 * Turns airplane mode back off and, only when that toggle reports success, asks
 * NoNetworkFallbackAction to post the reboot step of chain mode; a failed toggle or any exception
 * is logged and ends the run.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import app.logging2.Logger
import com.ralrilin.accessibility2.AirplaneModeUtil

class FlightModeOffRunnable(private val context: Context) : Runnable {
    override fun run() {
        try {
            if (AirplaneModeUtil.toggleFlightMode(context, false)) {
                NoNetworkFallbackAction.scheduleRebootInChainMode(context)
            } else {
                Logger.error(
                    "NoNetworkFallbackAction", "createFlightModeOffRunnable: Couldn't turn off Flight Mode!"
                )
            }
        } catch (error: Exception) {
            Logger.error("NoNetworkFallbackAction", "createFlightModeOffRunnable: ${error.localizedMessage}")
        }
    }
}
