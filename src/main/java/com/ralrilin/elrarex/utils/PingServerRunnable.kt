/*
 * One iteration of the ping loop started by NoNetworkFallbackAction: checks the server with the
 * application context. A reachable server resets all fallbacks, which also removes the loop's
 * runnable; failure only logs, so the loop keeps pinging every 3000 ms.
 */
package com.ralrilin.elrarex.utils

import app.logging2.Logger
import com.ralrilin.SelvarexApplication
import com.ralrilin.packagesync.SyncCallback

object PingServerRunnable : Runnable {
    override fun run() {
        NoNetworkFallbackAction.verifyConnectionStatus(SelvarexApplication.context, PingServerCallback())
    }

    class PingServerCallback : SyncCallback {
        override fun onSuccess() {
            Logger.debug("NoNetworkFallbackAction", "pingServerRunnable: OnSuccess")
            NoNetworkFallbackAction.resetNetworkFallbacks(SelvarexApplication.context)
        }

        // verifyConnectionStatus reports an unreachable server as onUnsuccessful.
        override fun onUnsuccessful() = onFailure(null)

        override fun onFailure(error1: Throwable?) {
            Logger.debug("NoNetworkFallbackAction", "pingServerRunnable: OnFailure $error1")
        }
    }
}
