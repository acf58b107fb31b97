/*
 * First step of the airplane and chain fallbacks: when airplane mode is off, a connection check is
 * handed to ExecutorUtils.runDefault, and only if the server cannot be reached is airplane mode
 * turned on and the step that turns it off again scheduled. A reachable server instead clears
 * every pending fallback and the ping loop.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import app.logging2.Logger
import com.ralrilin.accessibility2.AirplaneModeUtil
import com.ralrilin.packagesync.SyncCallback

class FlightModeOnRunnable(private val context: Context) : Runnable {
    override fun run() {
        try {
            // With airplane mode already on, the run only logs, so nothing further is scheduled
            // from here.
            if (!AirplaneModeUtil.isAirplaneModeOn(context)) {
                ExecutorUtils.runDefault(Runnable {
                    NoNetworkFallbackAction.verifyConnectionStatus(context, object : SyncCallback {
                        override fun onSuccess() {
                            Logger.debug("NoNetworkFallbackAction", "createFlightModeOnRunnable: onSuccess")
                            NoNetworkFallbackAction.resetNetworkFallbacks(context)
                        }

                        // verifyConnectionStatus reports an unreachable server as onUnsuccessful.
                        override fun onUnsuccessful() = onFailure(null)

                        override fun onFailure(e: Throwable?) {
                            Logger.debug("NoNetworkFallbackAction", "createFlightModeOnRunnable: onFailure")
                            // Turning off is scheduled only if this toggle succeeded; otherwise
                            // the chain stops here with an error log.
                            if (AirplaneModeUtil.toggleFlightMode(context, true)) {
                                NoNetworkFallbackAction.scheduleFlightModeOff(context)
                            } else {
                                Logger.error(
                                    "NoNetworkFallbackAction",
                                    "createFlightModeOnRunnable: onFailure: Couldn't turn on Flight Mode!"
                                )
                            }
                        }
                    })
                })
            } else {
                Logger.debug("NoNetworkFallbackAction", "createFlightModeOnRunnable: Flight Mode =>1")
            }
        } catch (error: Exception) {
            Logger.debug("NoNetworkFallbackAction", "createFlightModeOnRunnable: ${error.localizedMessage}")
        }
    }
}
