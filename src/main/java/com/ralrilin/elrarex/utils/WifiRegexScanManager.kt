/*
 * Keeps a process-wide map from regular expressions to WifiRegex entries, loaded from and saved to
 * a private preferences file, and uses it to drive WiFi scanning. When the map has entries and the
 * device is not connected over WiFi, updateScanRegistration registers a WifiScanReceiver and
 * starts a scan. The receiver's listener passes each non-empty result list, together with every
 * stored WifiRegex, to DeviceWiFiApi. addRegex triggers registration when the map reaches one
 * entry, and getInstance builds the single instance on first use.
 */
package com.ralrilin.elrarex.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import app.logging2.Logger
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.commons.InternetStateNotifier
import com.ralrilin.bluetooth.WifiScanReceiver
import com.ralrilin.wifi.DeviceWiFiApi
import com.ralrilin.elrarex.models.WifiRegex
import com.google.gson.Gson
import io.selvarex.commons.PrefsHelper

class WifiRegexScanManager private constructor(private val context: Context) {
    private var scanner: WifiScanReceiver? = null
    private var scanningRegistered = false
    private val wifiManager: WifiManager
    private val scanCallback: WifiScanReceiver.ScanListener

    private val prefs = PrefsHelper.getPreferences(
        context.applicationContext, "WifiRegexScanReceiver", Context.MODE_PRIVATE
    )
    private var wifiRegexMap: HashMap<Regex, WifiRegex>

    init {
        this.wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        this.wifiRegexMap = loadRegexMapFromPrefs()
        scanCallback = object : WifiScanReceiver.ScanListener {
            override fun onScanResults(results: List<ScanResult>?) {
                this@WifiRegexScanManager.notifyScanResults(results)
            }
        }
    }

    private fun convertJsonStringToWifiRegex(json: String) = Gson().fromJson(
        json, WifiRegex::class.java
    )

    // Scanning is skipped while connected over WiFi
    private fun isScanDisabled(): Boolean =
        InternetStateNotifier.getInstance(context).isConnectedTo(
            ConnectivityManager.TYPE_WIFI
        )

    /**
     * Each stored key is parsed back into a Regex, and each value, read through toString, is
     * parsed as WifiRegex JSON. An entry that fails either step is logged and left out, while the
     * rest still load.
     */
    private fun loadRegexMapFromPrefs(): HashMap<Regex, WifiRegex> {
        val map = HashMap<Regex, WifiRegex>()
        for ((keyStr, json) in prefs.getAll()) {
            try {
                val key = Regex(keyStr)
                val value = convertJsonStringToWifiRegex(json.toString())
                map[key] = value
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "loadMapFromPrefs: error loading regexMap from prefs", e)
            }
        }
        return map
    }

    /**
     * Results are dropped when null or empty, and also while connected over WiFi, which is the
     * same check updateScanRegistration uses to unregister.
     */
    private fun notifyScanResults(scanResults: List<ScanResult>?) {
        if (scanResults == null || scanResults.isEmpty()) return
        if (isScanDisabled()) return
        DeviceWiFiApi.getApi(context).updateScanResults(
            wifiRegexMap.values.toList(),
            scanResults
        )
    }

    fun addRegex(keyRegex: Regex, wifiRegex: WifiRegex) {
        wifiRegexMap[keyRegex] = wifiRegex
        saveRegexToPrefs(keyRegex, wifiRegex)
        // Registration runs only when the map holds exactly one entry after the put. Example: the
        // first key into an empty map gives size 1 and registers. A second distinct key gives size
        // 2 and skips it. Re-adding the only key keeps size 1 and runs it again.
        if (wifiRegexMap.size == 1) updateScanRegistration()
    }

    fun getRegex(keyRegex: Regex): WifiRegex? = wifiRegexMap[keyRegex]

    @Synchronized
    fun updateScanRegistration() {
        // An empty map or unsupported WiFi returns without touching the receiver, so an existing
        // registration stays in place.
        if (wifiRegexMap.isEmpty() || !CommandUtils.isWifiSupported(context)) return
        if (!isScanDisabled()) {
            if (scanner == null) {
                scanner = WifiScanReceiver(context, wifiManager, scanCallback)
            }
            if (!scanningRegistered) {
                scanner?.registerWithHandler()
                scanningRegistered = true
            }
            // Reconnect and scan run on every call made while not connected over WiFi, even when
            // the receiver was already registered. Failures are only logged.
            try {
                wifiManager.reconnect()
                wifiManager.startScan()
            } catch (e: Exception) {
                Logger.errorWithThrowable(
                    TAG,
                    "handleWifiRegexScanReceiverRegistration: Exception when reconnecting or scanning",
                    e
                )
            }
        } else if (scanningRegistered) {
            scanner?.safelyUnregister(context)
            scanningRegistered = false
        }
    }

    /**
     * The pattern string becomes the preference key, which loadRegexMapFromPrefs later turns back
     * into a Regex. The return value is the editor's isEditable() result.
     */
    fun saveRegexToPrefs(key: Regex, value: WifiRegex): Boolean {
        val sp = prefs.edit()
        sp.putString(key.toString(), Gson().toJson(value, WifiRegex::class.java))
        return sp.isEditable()
    }

    companion object {
        private const val TAG: String = "WifiRegexScanReceiver"

        @SuppressLint("StaticFieldLeak")
        private var instance: WifiRegexScanManager? = null

        private var lock = Any()

        @JvmStatic
        fun getInstance(context: Context): WifiRegexScanManager {
            // The context passed on the first call is kept for the life of the instance; contexts
            // passed on later calls are ignored.
            if (instance == null) synchronized(lock) {
                if (instance == null) instance = WifiRegexScanManager(
                    context
                )
            }
            return instance!!
        }
    }
}
