/*
 * Reboot step of the fallback. With airplane mode off, it counts a reset for the day, then checks
 * the server through ExecutorUtils.runDefault: a reachable server clears all fallbacks, otherwise
 * the device is rebooted. With airplane mode on, it runs the flight-mode-off step directly, which
 * may schedule the reboot again in chain mode.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import app.logging2.Logger
import com.ralrilin.accessibility2.AirplaneModeUtil
import com.ralrilin.packagesync.SyncCallback

class RebootRunnable(private val context: Context) : Runnable {
    override fun run() {
        Logger.debug("NoNetworkFallbackAction", "createRebootRunnable: Rebooting" + Thread.currentThread().name)
        if (!AirplaneModeUtil.isAirplaneModeOn(context)) {
            // The count rises before the check, so a run that finds the server reachable still
            // counts toward maxResetsInDay.
            NoNetworkFallbackAction.incrementResetCount(context)
            ExecutorUtils.runDefault(Runnable {
                NoNetworkFallbackAction.verifyConnectionStatus(context, object : SyncCallback {
                    override fun onSuccess() {
                        Logger.debug(
                            "NoNetworkFallbackAction",
                            "createRebootRunnable: onSuccess"
                        )
                        NoNetworkFallbackAction.resetNetworkFallbacks(context)
                    }

                    // verifyConnectionStatus reports an unreachable server as onUnsuccessful.
                    override fun onUnsuccessful() = onFailure(null)

                    override fun onFailure(e: Throwable?) {
                        Logger.debug(
                            "NoNetworkFallbackAction",
                            "createRebootRunnable: onFailure"
                        )
                        // The enabled flag is set to true before rebooting and then to whatever
                        // success the reboot callback reports.
                        NoNetworkFallbackAction.setFallbackEnabled(context, true)
                        DpcUtils.rebootDevice(context) { success ->
                            NoNetworkFallbackAction.setFallbackEnabled(
                                context, success
                            )
                        }
                    }
                })
            })
        } else {
            val airPlaneModeOffRunnable = NoNetworkFallbackAction.getFlightModeOffRunnable(context)
            airPlaneModeOffRunnable?.run()
        }
    }
}
