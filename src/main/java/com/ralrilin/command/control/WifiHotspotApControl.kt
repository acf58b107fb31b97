/*
 * Turns the device's Wi-Fi hotspot on or off and reports whether it is on, reaching hidden
 * WifiManager methods through reflection. The companion looks those methods up once, when the
 * class loads, and keeps them in shared static fields. startTethering checks the password first.
 * On Android O and later it hands the request to the supervisor service. Below O it builds a
 * WifiHotspotApControl through createControl, which reads the saved hotspot configuration and
 * applies the new SSID and password. Outcomes come back as status strings or false rather than as
 * exceptions.
 */
package com.ralrilin.command.control

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.eventinjector.EventInjector
import java.lang.reflect.Method

private const val TAG = "WifiHotspotApControl"

class WifiHotspotApControl(private val wifiManager: WifiManager) {

    companion object {
        private var wifiApStateMethod: Method? = null
        private var isWifiApEnabledMethod: Method? = null
        private var setWifiApEnabledMethod: Method? = null
        private var getWifiApConfigurationMethod: Method? = null

        /**
         * The lookups share one try, so the first missing method leaves that field and every later
         * one null, and isSupported then reports false.
         */
        init {
            try {
                wifiApStateMethod = WifiManager::class.java.getDeclaredMethod("getWifiApState")
                isWifiApEnabledMethod = WifiManager::class.java.getDeclaredMethod("isWifiApEnabled")
                setWifiApEnabledMethod = WifiManager::class.java.getDeclaredMethod("setWifiApEnabled", WifiConfiguration::class.java, Boolean::class.java)
                getWifiApConfigurationMethod = WifiManager::class.java.getDeclaredMethod("getWifiApConfiguration")
            } catch (e: NoSuchMethodException) {
                logFailureThrowable(
                    "init: ${e.message}",
                    e,
                    handledRuntimeExceptionFailure(
                        TAG, "COMMAND", TAG
                    )
                )
            }
        }

        @JvmStatic
        fun startTethering(context: Context, ssid: String, password: String, enabled: Boolean): String {
            // A non-empty password shorter than 8 characters is rejected before anything runs,
            // e.g. "abc" returns this message; an empty password passes and gives an open network.
            val wifiTetheringStatus =
                if(!TextUtils.isEmpty(password) && password.length < 8) {
                    Logger.debug(TAG, "setWifiApEnabled: Hotspot password must have minimum length of 8")
                    "setWifiApEnabled: Hotspot password must have minimum length of 8"
                }
                else{
                    when {
                        // For android Oreo (SDK 26) and above, the hotspot is set by the supervisor;
                        // success means the request reached it, as requestRemoteService reports.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> SupervisorManager.getInstance(
                            context
                        ).requestRemoteService(object : SupervisorManager.SupervisorCallback {
                            // The setHotspot outcome is only logged here and never reaches the
                            // returned status.
                            override fun onSupervisorBound(eventInjector: EventInjector?) {
                                if (eventInjector?.setHotspot(ssid, password, enabled) != true) {
                                    Logger.debug(TAG, "enableWifiTethering: connection with supervisor failed")
                                }
                            }
                        }).let { if (it) "success" else "Failed to Start/Stop Tethering" }
                        else -> {
                            // createControl yields null when any reflected method is missing,
                            // which makes this whole branch null instead of a status string.
                            val wifiManager =
                                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            val wifiHotspotApControl = createControl(wifiManager)
                            wifiHotspotApControl?.run {
                                if (setWifiApEnabled(getWifiApConfiguration(), ssid, password, enabled)) "success" else "Failed to Start/Stop Tethering"
                            }
                        }
                    }
                }
            // Kotlin's toString on a null status gives the text "null", which is what a caller
            // gets below O when no control could be built.
            return wifiTetheringStatus.toString()
        }
        /**
         * Returns null unless all four reflected methods were found, so a control never exists
         * without one of them.
         */
        fun createControl(wifiManager: WifiManager): WifiHotspotApControl? {
            if (!isSupported) { return null }
            return WifiHotspotApControl(wifiManager)
        }

        private val isSupported: Boolean
            get() = wifiApStateMethod != null
                    && isWifiApEnabledMethod != null && setWifiApEnabledMethod != null
                    && getWifiApConfigurationMethod != null

        /**
         * Reads the hidden isWifiApEnabled; a missing method, a non-Boolean result or any thrown
         * error all give false.
         */
        fun isTetheringEnabled(context: Context): Boolean {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            try {
                return isWifiApEnabledMethod?.invoke(wifiManager) as? Boolean ?: false
            } catch (ignored: Throwable) {
            }
            return false
        }
    }

    /**
     * A null configuration skips the edits and is passed as null to the hidden call. If the method
     * was not found, invoke is skipped and casting null to Boolean throws; the catch turns that
     * into false, as it does for errors thrown by the call itself.
     */
    fun setWifiApEnabled(configuration: WifiConfiguration?, ssid: String, password: String, enabled: Boolean): Boolean {
        return try {
            configuration?.SSID = ssid
            configuration?.preSharedKey = password
            // 4 is the hidden WifiConfiguration.KeyMgmt.WPA2_PSK; an empty password gives an open
            // network. The saved scheme is cleared first, as a configuration takes only one.
            configuration?.allowedKeyManagement?.clear()
            configuration?.allowedKeyManagement?.set(if (TextUtils.isEmpty(password)) WifiConfiguration.KeyMgmt.NONE else 4)
            // Only the OPEN bit is added; other auth-algorithm bits already in the saved
            // configuration stay set.
            configuration?.allowedAuthAlgorithms?.set(WifiConfiguration.AuthAlgorithm.OPEN)
            setWifiApEnabledMethod?.invoke(wifiManager, configuration, enabled) as Boolean
        } catch (e: Exception) {
            logFailureThrowable(
                "setWifiApEnabled: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    TAG, "COMMAND", TAG
                )
            )
            false
        }
    }

    /**
     * Returns null when the lookup failed or the call throws; a null result cannot pass the
     * non-null cast, so it is logged and null is returned.
     */
    fun getWifiApConfiguration(): WifiConfiguration? {
        var output: WifiConfiguration? = null
        try {
            output =  getWifiApConfigurationMethod?.invoke(wifiManager) as WifiConfiguration
        } catch (e: Exception) {
             logFailureThrowable(
                 "wifiApConfiguration: ${e.message}",
                 e,
                 handledRuntimeExceptionFailure(
                     TAG, "COMMAND", TAG
                 )
             )
        }
       return output
    }
}
