/*
 * Defines the contract for controlling Wi-Fi: scanning, saved networks, connecting and
 * disconnecting, the enabled state, HTTP proxy settings and regex-based network matching. The
 * current network, connection state and enabled flag are exposed as Observables. Network changes
 * and scan completion are delivered through add and remove listener pairs instead. The interface
 * holds no behavior of its own.
 */
package com.ralrilin.wifi

import android.net.NetworkInfo
import android.net.wifi.ScanResult
import com.ralrilin.observer.Observable
import com.ralrilin.elrarex.models.WifiRegex
import io.selvarex.commons.wifi.WifiNetwork2

interface WifiController {
    fun isUseOnlySavedAp(): Boolean
    fun startScan()
    fun stopScan()
    fun enableNetwork(network: WifiNetwork2): Boolean
    fun saveNetwork(network: WifiNetwork2): Boolean
    fun forgetNetwork(network: WifiNetwork2): Boolean
    fun forgetNetworkBySsid(ssid: String): Boolean
    fun getSavedNetworks(): ArrayList<WifiNetwork2>
    /**
     * Returns an Observable rather than a snapshot. getCurrentSsid() gives a point-in-time value.
     */
    fun getCurrentNetwork(): Observable<WifiNetwork2?>
    fun getCurrentSsid(): String?
    fun getConnectionState(): Observable<NetworkInfo.DetailedState?>
    fun enabled(): Observable<Boolean>
    fun filterUnsavedNetworks(): Boolean
    fun enableNetworkExclusive(network: WifiNetwork2): Boolean
    fun editNetwork(network: WifiNetwork2)
    fun reconnect()
    fun disconnect()
    fun setEnabled(enabled: Boolean): Boolean
    fun setUseOnlySavedAp(useOnlySavedAp: Boolean)
    fun addNetworkListener(listener: com.ralrilin.wifi.WifiController.NetworkListener)
    fun removeNetworkListener(listener: com.ralrilin.wifi.WifiController.NetworkListener)
    fun addScanListener(listener: com.ralrilin.wifi.WifiController.ScanListener)
    fun removeScanListener(listener: com.ralrilin.wifi.WifiController.ScanListener)
    fun updateScanResults(regexes: List<WifiRegex>, results: List<ScanResult>?)
    fun findNetwork(ssid: String): WifiNetwork2?
    fun addRegex(key: Regex, regex: WifiRegex)
    fun getRegex(key: Regex): WifiRegex?
    fun setHttpProxy(ssid: String, proxyIp: String?, proxyPort: Int)
    fun refresh()
    /**
     * The network argument is nullable, so a listener must handle null.
     */
    interface NetworkListener {
        fun onNetworkChanged(network: WifiNetwork2?)
    }

    /**
     * Carries no data; it only signals that a scan has finished.
     */
    interface ScanListener {
        fun onScanComplete()
    }
}
