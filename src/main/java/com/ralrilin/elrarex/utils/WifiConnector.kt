/*
 * Connects the device to a given Wi-Fi network and returns whether it ended up on that SSID with
 * the cloud reachable. connectWifiNetwork creates a private coroutine scope, registers a network
 * listener and requests the network exclusively, then suspends on connectionResult under a
 * timeout. Each network change launches a check, serialized by a mutex, that either completes
 * connectionResult or enables the network again until the retries run out. Once the result is
 * known, the listener is removed and the scope is cancelled before the value is returned.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import app.logging2.Logger
import remoteconfig.RemoteManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ralrilin.security2.SecurityAnalysis
import com.ralrilin.wifi.WifiController
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.DispatcherAccess
import io.selvarex.commons.wifi.WifiNetwork2
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

class WifiConnector(private val context: Context, private val wifiApi: WifiController) {
    private val tag = "WifiConnector"
    /**
     * The retry count and timeout come from remote config, defaulting to 3 and 60,000 ms, and are
     * read once when the instance is created.
     */
    private val maxRetries = RemoteManager.getInstance(context).getInt("esper.dpc.wifi_sync.connection.retries", 3)
    private val timeoutMillis = RemoteManager.getInstance(context).getLong("esper.dpc.wifi_sync.connection.timeout", 60000L)
    /**
     * The listener completes this with true or false, and waitUntilCallbackIsDone awaits it; it is
     * replaced for each connection attempt.
     */
    private var connectionResult = CompletableDeferred<Boolean>()

    private fun attachWifiCallback(wifiAp: WifiNetwork2, scope: CoroutineScope): WifiController.NetworkListener {
        // The previous deferred is cancelled and a new one is created so that an earlier attempt's
        // result cannot answer this one.
        connectionResult.cancel()
        connectionResult = CompletableDeferred()

        // The mutex makes change events run one at a time, so retries is decremented and tested
        // without overlap.
        val mutex = Mutex()
        var retries = maxRetries

        val wifiNetworkListener = object : WifiController.NetworkListener {
            override fun onNetworkChanged(wifiNetwork: WifiNetwork2?) {
                scope.launch {
                    mutex.withLock {
                        Logger.debug(tag, "attachWifiCallback.addChangeListener: Wifi Network after changed state: $wifiNetwork")
                        // Each event uses up a retry first. With maxRetries 3, the first two
                        // events check and then retry, and the third completes with false.
                        retries--
                        if (retries > 0 && wifiNetwork != null) {
                            val hasConnected = hasWifiConnectionWith(wifiAp)
                            if (hasConnected) {
                                Logger.debug(tag, "attachWifiCallback.addChangeListener: device has connected with wifi ${wifiAp.getRawSsid()}")
                                connectionResult.complete(true)
                                return@launch
                            }
                        }

                        if (retries > 0) {
                            Logger.debug(tag, "attachWifiCallback.addChangeListener: retrying to connect with wifi $wifiAp again, retries left: $retries")
                            wifiApi.enableNetworkExclusive(wifiAp)
                        } else {
                            Logger.debug(tag, "attachWifiCallback.addChangeListener: Not able to connect to $wifiAp.")
                            connectionResult.complete(false)
                        }
                    }
                }
            }
        }
        // The listener is registered before the enable so that the change events the enable causes
        // reach it.
        wifiApi.addNetworkListener(wifiNetworkListener)
        wifiApi.enableNetworkExclusive(wifiAp)
        return wifiNetworkListener
    }

    /**
     * Creates a fresh scope on the default dispatcher whose uncaught exceptions are logged.
     */
    private fun getCoroutineScope(): CoroutineScope {
        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Logger.errorWithThrowable(tag, "getCoroutineScope: Exception occurred", exception)
                if (exception !is CancellationException) {
                    FirebaseCrashlytics.getInstance().recordException(exception) // Non cancellation exceptions are reported to crashlytics
                }
            }
        }
        return CoroutineScope(DispatcherAccess.getDispatcherProvider().getDefaultDispatcher() + handler)
    }

    suspend fun connectWifiNetwork(wifiAp: WifiNetwork2?) : Boolean {
        if (wifiAp == null) {
            Logger.debug(tag,"connectWifiNetwork: WifiNetwork is null")
            return false
        }

        val scope = getCoroutineScope()
        val wifiNetworkListener = attachWifiCallback(wifiAp, scope)
        // Suspends until the listener completes connectionResult or the timeout elapses.
        val result = waitUntilCallbackIsDone(wifiNetworkListener)
        try {
            // Cancelling the scope stops any SSID polling or reachability checks still running in
            // launched coroutines.
            scope.cancel()
        } catch (e: IllegalStateException) {
            Logger.errorWithThrowable(tag, "connectWifiNetwork: Exception Occurred when trying to cancel the job", e)
        }
        Logger.debug(tag,"connectWifiNetwork: is Wifi connected? $result")
        return result
    }

    private suspend fun hasWifiConnectionWith(wifiAp: WifiNetwork2) : Boolean {
        // This allows ten SSID reads one second apart, the first taken after an initial one-second
        // wait, so the polling lasts about ten seconds at most.
        var retries = 10
        delay(1000)
        var currentSsid = WifiNetwork2.unquote(wifiApi.getCurrentSsid())
        retries--
        while((coroutineContext.isActive && currentSsid != wifiAp.getRawSsid())
            && retries > 0) {
            delay(1000)
            currentSsid = WifiNetwork2.unquote(wifiApi.getCurrentSsid())
            retries--
        }

        if (!coroutineContext.isActive) {
            Logger.debug(tag, "hasWifiConnection: job is been cancel for checking wifi state of $wifiAp")
            return false
        }

        Logger.debug(tag, "hasWifiConnection: connected SSID = $currentSsid, Wifi to be checked: $wifiAp")
        // When retries reaches 0, the poll counts as a timeout and returns false.
        if (retries == 0) {
            Logger.debug(tag, "hasWifiConnection: was not able to connect to wifi: ${wifiAp.getRawSsid()}, Timeout")
            return false
        }

        // A WIFI is said to be connected to estate if we are able to reach esper cloud.
        return if (CommonsUtils.isWifiConnected(context)) { isConnectedToEsper() } else false
    }

    private suspend fun isConnectedToEsper() : Boolean {
        // Checks cloud reachability up to maxRetries times, waiting the next value from an
        // ExponentialBackoff seeded with 1000 between checks. A wait also follows the last failed
        // check, so maxRetries 3 means three checks and three waits.
        var retries = maxRetries
        val exponentialBackOff = ExponentialBackoff(1000)
        do {
            val canReachESPERCloud = SecurityAnalysis.getInstance().isCloudReachable(context)
            if (canReachESPERCloud) {
                return true
            }
            val timeToWaitBeforeNextRetry = exponentialBackOff.nextBackOff
            retries--
            Logger.debug(tag, "isConnectedToEsper: Wifi is not connected to esper, " +
                    "waiting for $timeToWaitBeforeNextRetry before checking again, attempts left = $retries")
            delay(timeToWaitBeforeNextRetry)
        } while (retries > 0)
       return false
    }

    private suspend fun waitUntilCallbackIsDone(callback: WifiController.NetworkListener) : Boolean {
        return try {
            withTimeout(timeoutMillis) {
                // The timeout covers the whole attempt, including every listener retry, SSID poll
                // and reachability check.
                connectionResult.await()
            }
        } catch (e: TimeoutCancellationException) {
            Logger.error(tag, "waitUntilCallbackIsDone: we were not able to connect to any wifi within time")
            false
        } finally {
            // The listener is detached in finally, so it is removed on success, on timeout and on
            // cancellation alike.
            wifiApi.removeNetworkListener(callback)
        }
    }
}
