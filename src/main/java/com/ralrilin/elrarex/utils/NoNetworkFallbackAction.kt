/*
 * Drives the recovery steps taken when the device loses internet, configured by the
 * NO_INTERNET_FALLBACK_ACTION JSON parameter. A disconnect seen by NetworkStateListener calls
 * initNetworkFallback, which starts a ping loop every 3000 ms and posts, after a configured delay,
 * one of three actions on main-looper handlers: airplane mode on, reboot, or a chain of airplane
 * on, airplane off, then reboot. The runnables call back into this object to schedule the next
 * step, and a successful server check or a reconnect calls resetNetworkFallbacks, which cancels
 * whatever the shared handler and runnable fields hold.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.logging2.Logger
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.ralrilin.commons.InternetStateNotifier
import com.ralrilin.observer.Observable
import com.ralrilin.packagesync.SyncCallback
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import io.selvarex.commons.PrefsHelper
import org.json.JSONObject
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException

object NoNetworkFallbackAction {

    /**
     * Handlers are created lazily on the main looper and kept for the life of the process; the
     * runnable fields remember what was posted so resetNetworkFallbacks can remove it.
     */
    private var airplaneModeHandler: Handler? = null
    private var rebootHandler: Handler? = null
    private var chainModeHandler: Handler? = null
    private var pingHandler: Handler? = null
    private var airplaneModeRunnable: Runnable? = null
    private var flightModeOffRunnable: Runnable? = null
    private var rebootRunnable: Runnable? = null
    /**
     * Adds or removes the shared listener depending on the current config; when disabled it also
     * cancels anything already pending.
     */
    fun registerFallbackIfApplicable(context: Context) {
        if (!isFallbackEnabled(context)) {
            Logger.debug("NoNetworkFallbackAction", "registerFallbackIfApplicable: Network Fallback is Not Configured/Disabled")
            resetNetworkFallbacks(context)
            InternetStateNotifier.getInstance(context).removeInternetListener(
                networkListener
            )
            return
        }
        Logger.debug("NoNetworkFallbackAction", "registerFallbackIfApplicable: Listening to Network Changes...")
        InternetStateNotifier.getInstance(context).addInternetListener(
            networkListener
        )
    }

    private var networkListener: Observable.Observer<Boolean?> = NetworkStateListener

    /**
     * Removes every stored runnable from every handler, because chain mode posts flight-mode-on,
     * flight-mode-off and reboot on chainModeHandler while the other modes use their own handler;
     * removing the ping runnable also ends the 3000 ms loop. The runnable fields stay set and are
     * reused on the next start.
     */
    internal fun resetNetworkFallbacks(context: Context) {
        Logger.debug("NoNetworkFallbackAction", "resetNetworkFallbacks: Clear Fallback")
        airplaneModeRunnable?.let { airplaneModeHandler?.removeCallbacks(it) }
        flightModeOffRunnable?.let { airplaneModeHandler?.removeCallbacks(it) }
        rebootRunnable?.let { rebootHandler?.removeCallbacks(it) }
        airplaneModeRunnable?.let { chainModeHandler?.removeCallbacks(it) }
        flightModeOffRunnable?.let { chainModeHandler?.removeCallbacks(it) }
        rebootRunnable?.let { chainModeHandler?.removeCallbacks(it) }
        pingHandler?.removeCallbacks(pingServerRunnable)

    }


    /**
     * Resetting first keeps a second disconnect event from posting duplicate runnables. When the
     * daily reset limit is reached, or the config cannot be read, nothing is scheduled, not even
     * the ping loop.
     */
    internal fun initNetworkFallback(context: Context) {
        resetNetworkFallbacks(context)
        if (isResetLimitExceeded(context)) {
            Logger.debug("NoNetworkFallbackAction", "initNetworkFallback: Network Resets Exceeded for the Day.")
            return
        }
        schedulePingServer()
        val action = getNetworkFallbackAction(context)
        Logger.debug("NoNetworkFallbackAction", "initNetworkFallback: Initialise Fallback: $action")
        // Action codes: 1 airplane mode only, 2 reboot only, 3 chain; a missing config or key
        // yields 0, which only logs.
        when (action) {
            1 -> initAirplaneModeAction(context)
            2 -> initRebootModeAction(context)
            3 -> initChainModeAction(context)
            else -> {
                Logger.debug("NoNetworkFallbackAction", "initNetworkFallback: Improper option Chosen $action")
            }
        }
    }

    private fun schedulePingServer(){
        if (pingHandler == null)
            pingHandler = Handler(Looper.getMainLooper())
        pingHandler!!.post(pingServerRunnable)
    }

    /**
     * Each run hands the server check to ExecutorUtils.runDefault and reposts itself after 3000
     * ms, so pinging continues until resetNetworkFallbacks removes it, for example when
     * PingServerCallback finds the server reachable.
     */
    private val pingServerRunnable: Runnable = object : Runnable {
        override fun run() {
            Logger.debug("NoNetworkFallbackAction", "PingServerRunnable: called")
            ExecutorUtils.runDefault(PingServerRunnable)
            pingHandler?.postDelayed(this, 3000L)
        }
    }

    /**
     * Posts the flight-mode-on step after fallbackDurationFlightModeOn; turning it off later goes
     * through airplaneModeHandler as long as chainModeHandler was never created.
     */
    private fun initAirplaneModeAction(context: Context) {
        if (airplaneModeHandler == null)
            airplaneModeHandler = Handler(Looper.getMainLooper())
        val runnable = getFlightModeOnRunnable(context)
        if (runnable != null) {
            val duration = getFallbackDuration(context, "fallbackDurationFlightModeOn")
            airplaneModeRunnable = runnable
            airplaneModeHandler!!.postDelayed(runnable, duration)
            Logger.debug("NoNetworkFallbackAction", "initAirplaneModeAction: Runnable in place for Turning Flight Mode on, Fallback time: $duration")
        }
    }

    private fun initRebootModeAction(context: Context) {
        if (rebootHandler == null)
            rebootHandler = Handler(Looper.getMainLooper())
        val runnable = getRebootRunnable(context)
        if (runnable != null) {
            val duration = getFallbackDuration(context, "fallbackDurationReboot")
            rebootRunnable = runnable
            rebootHandler!!.postDelayed(runnable, duration)
            Logger.debug("NoNetworkFallbackAction", "initRebootModeAction: Runnable In Place for Reboot, Fallback time: $duration")
        }
    }

    /**
     * Chain mode starts like airplane mode but on chainModeHandler; that handler existing is what
     * makes scheduleFlightModeOff and scheduleRebootInChainMode continue the chain.
     */
    private fun initChainModeAction(context: Context) {
        if (chainModeHandler == null)
            chainModeHandler = Handler(Looper.getMainLooper())
        val runnable = getFlightModeOnRunnable(context)
        if (runnable != null) {
            val flightModeOnDuration = getFallbackDuration(context, "fallbackDurationFlightModeOn")
            airplaneModeRunnable = runnable
            chainModeHandler!!.postDelayed(runnable, flightModeOnDuration)
            Logger.debug("NoNetworkFallbackAction", "initChainModeAction: Runnable in place for Turning Flight Mode on, Fallback time: $flightModeOnDuration")
        }
    }

    private fun getFlightModeOnRunnable(context: Context): Runnable? {
        return airplaneModeRunnable ?: FlightModeOnRunnable(context)
    }

    private fun getRebootRunnable(context: Context): Runnable? {
        return rebootRunnable ?: RebootRunnable(context)
    }

    /**
     * True when the stored date equals today's start and the count has reached maxResetsInDay,
     * e.g. date today with 3 resets and a limit of 3; a count from an earlier day never blocks. A
     * missing limit reads as 0, so any reset stored today blocks, and an unreadable config always
     * counts as exceeded.
     */
    private fun isResetLimitExceeded(context: Context): Boolean {
        val prefs = PrefsHelper.getPreferences(context, "SPN_NO_NETWORK_FALLBACK", Context.MODE_PRIVATE)
        val lastResetDate = prefs.getLongOrDefault("SPK_RESET_DATE", 0L)
        val noOfResets = prefs.getIntOrDefault("SPK_RESETS_IN_DAY", 0)
        val fallbackConfig = getFallbackConfig(context)
        if (fallbackConfig != null)
            return lastResetDate == DpcBaseUtils.getTodayStartMillis() && noOfResets >= fallbackConfig.optInt("maxResetsInDay")
        return true
    }

    internal fun setFallbackEnabled(context: Context, enabled: Boolean) {
        val editor =
                PrefsHelper.getPreferences(context, "SPN_NO_NETWORK_FALLBACK", Context.MODE_PRIVATE).edit()
        editor.putBoolean("SPK_NO_NETWORK_FALLBACK", enabled)
    }

    /**
     * Called by FlightModeOffRunnable after airplane mode is turned off; the reboot is posted
     * after fallbackDurationReboot only when chain mode created its handler, otherwise the
     * fallback ends here.
     */
    internal fun scheduleRebootInChainMode(context: Context) {
        if (chainModeHandler != null) {
            val runnable = getRebootRunnable(context)
            if (runnable != null) {
                rebootRunnable = runnable
                val rebootDuration = getFallbackDuration(context, "fallbackDurationReboot")
                chainModeHandler!!.postDelayed(runnable, rebootDuration)
                Logger.debug(
                        "NoNetworkFallbackAction", "processCreateFlightModeOffRunnableExtras: Runnable In Place for Reboot"
                )
            }
        } else {
            Logger.debug(
                    "NoNetworkFallbackAction",
                    "processCreateFlightModeOffRunnableExtras: Fallback executed, ChainMode is not initiated"
            )
        }
    }

    /**
     * Does a blocking connect on the calling thread, which is why every caller runs it through
     * ExecutorUtils.runDefault. The URL is built and the connection opened before the try, so
     * errors there propagate to the caller instead of reaching the callback.
     */
    internal fun verifyConnectionStatus(context: Context, callback: SyncCallback) {
        Logger.debug("NoNetworkFallbackAction", "verifyConnectionStatus: called")
        var isSuccess = false
        val tenantUrl = DeviceUtils.getEnvironmentUrlFromContext(context)
        val url = URL("$tenantUrl/api/secrets/iotcore/")
        val httpsURLConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
        try {
            httpsURLConnection.connectTimeout = 1500
            httpsURLConnection.connect()
            val responseCode: Int = httpsURLConnection.responseCode
            // Any HTTP status counts as reachable: a 404 or 500 still calls onSuccess, since a
            // response shows the server answered.
            isSuccess = (100..600).contains(responseCode)
            Logger.debug("NoNetworkFallbackAction", "verifyConnectionStatus: $isSuccess")
            if (isSuccess) {
                callback.onSuccess()
            } else {
                callback.onUnsuccessful()
            }
        } catch (error1: UnknownHostException) {
            // A host that cannot be resolved is treated as no network.
            Logger.debug("NoNetworkFallbackAction", "verifyConnectionStatus: error2 $error1")
            callback.onUnsuccessful()
        } catch (error1: Exception) {
            Logger.debug("NoNetworkFallbackAction", "verifyConnectionStatus: error3 $error1")
            // A refused, unreachable or timed-out connect got no answer, as an unresolved host;
            // any other error came from a server that was reached
            if (error1 is ConnectException || error1 is NoRouteToHostException || error1 is SocketTimeoutException) {
                callback.onUnsuccessful()
            } else {
                callback.onSuccess()
            }
        } finally {
            httpsURLConnection.disconnect()
        }
    }

    /**
     * Posts the flight-mode-off step after fallbackDurationOff on chainModeHandler when chain mode
     * has run, else on airplaneModeHandler; if neither exists nothing is posted but the runnable
     * is still stored.
     */
    internal fun scheduleFlightModeOff(context: Context) {

        val runnable = getFlightModeOffRunnable(context)
        if (runnable != null) {
            flightModeOffRunnable = runnable
            val duration = getFallbackDuration(context, "fallbackDurationOff")
            if (chainModeHandler == null)
                airplaneModeHandler?.postDelayed(runnable, duration)
            else
                chainModeHandler!!.postDelayed(runnable, duration)
            Logger.debug(
                    "NoNetworkFallbackAction", "processTurnOnFlightModeExtras: Runnable In Place for Turning Flight mode off"
            )
        }
    }

    internal fun getFlightModeOffRunnable(context: Context): Runnable? {
        return flightModeOffRunnable ?: FlightModeOffRunnable(context)
    }

    /**
     * Counts resets per day: a day start equal to the stored date adds one, a new day restarts at
     * 1, e.g. a stored count of 2 from today becomes 3 while a count from yesterday becomes 1.
     */
    internal fun incrementResetCount(context: Context) {
        val prefs = PrefsHelper.getPreferences(context, "SPN_NO_NETWORK_FALLBACK", Context.MODE_PRIVATE)
        val currentTime = DpcBaseUtils.getTodayStartMillis()
        val lastResetDate = prefs.getLongOrDefault("SPK_RESET_DATE", 0L)
        val resetsInDay = if (lastResetDate == currentTime) prefs.getIntOrDefault("SPK_RESETS_IN_DAY", 0) + 1 else 1
        val editor = prefs.edit()
        editor.putLong("SPK_RESET_DATE", currentTime)
        editor.putInt("SPK_RESETS_IN_DAY", resetsInDay)
    }

    /**
     * Durations are in milliseconds with a floor of 5000: a configured 2000 or a missing key (read
     * as 0) gives 5000, while 60000 stays 60000.
     */
    private fun getFallbackDuration(context: Context, key: String): Long {
        val duration = getFallbackConfig(context)?.optLong(key) ?: 5000L
        return if (duration > 5000L) duration else 5000
    }

    private fun getNetworkFallbackAction(context: Context): Int {
        return getFallbackConfig(context)?.optInt("networkFallbackAction") ?: 0
    }

    /**
     * Any parse error returns null, which callers treat as action 0, fallback disabled, default
     * durations and an exceeded reset limit.
     */
    private fun getFallbackConfig(context: Context): JSONObject? {
        return try {
            DpcParams.getParam(context, DpcParam.NO_INTERNET_FALLBACK_ACTION)?.let { json ->
                JSONObject(json)
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun isFallbackEnabled(context: Context): Boolean {
        return getFallbackConfig(context)?.optBoolean("networkFallbackEnabled") ?: false
    }
}
