/*
 * Routes internet state changes to NoNetworkFallbackAction using the application context: true
 * (connected) cancels all pending fallbacks, false (disconnected) restarts the fallback from
 * scratch, and null is ignored.
 */
package com.ralrilin.elrarex.utils

import app.logging2.Logger
import com.ralrilin.SelvarexApplication
import com.ralrilin.observer.Observable

internal object NetworkStateListener : Observable.Observer<Boolean?> {
    override fun onChanged(old: Boolean?, aBoolean: Boolean?) {
        if (aBoolean != null) {
            if (aBoolean) {
                Logger.debug("NoNetworkFallbackAction", "registerFallbackIfApplicable: onConnected ")
                NoNetworkFallbackAction.resetNetworkFallbacks(SelvarexApplication.context)
            } else {
                Logger.debug("NoNetworkFallbackAction", "registerFallbackIfApplicable: onDisconnected")
                NoNetworkFallbackAction.initNetworkFallback(SelvarexApplication.context)
            }
        }
    }
}
