/*
 * Keeps an in-memory list of Wi-Fi networks in step with Android's WifiManager and pushes changes
 * to registered listeners and observable state. Saved configurations come in through refresh, scan
 * results through onNetworkScanResults, and connection events through processStateChange and
 * processDetailedStateChange, which the receivers created in reconnect call. Each entry's state
 * string (the saved or connected resource) decides whether it is kept, relabelled or dropped. The
 * connected entry is kept at index 0 and other inserts go just behind it. Scan and state callbacks
 * stay silent until reconnect registers the receivers, and stopScan unregisters them.
 */
package com.ralrilin.wifi

import android.content.Context
import android.net.NetworkInfo
import android.net.ProxyInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import app.logging2.Logger
import com.ralrilin.accessibility2.SettingsUtils
import com.ralrilin.bluetooth.WifiScanReceiver
import com.ralrilin.bluetooth.WifiStateReceiver
import com.ralrilin.observer.Observable
import com.ralrilin.observer.StateObservable
import com.ralrilin.elrarex.models.WifiRegex
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.WifiRegexScanManager
import com.ralrilin.elrarex.utils.buildApConfig
import com.ralrilin.elrarex.utils.getConfigSecurityType
import com.ralrilin.elrarex.utils.getSecurityType
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.DispatcherAccess
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.wifi.WifiNetwork2
import io.selvarex.commons.wifi.builder.WifiApBuilder
import io.selvarex.commons.wifi.security.NoneSecurityType
import io.selvarex.elrarex.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.Locale
import java.util.TreeMap

/*************************************************************************************
 *
 * DeviceWiFiApi class is used to perform scan , connect and disconnect the wifi network.
 * It uses WifiManager API to perform various wifi operations.
 *
 **************************************************************************************
 */
class DeviceWiFiApi(context: Context) : WifiController {

    /**
     * Holds the application context, so the long-lived singleton does not keep an Activity alive.
     */
    private val context: Context = context.applicationContext
    /**
     * Assigned in init before refresh runs, because refresh reads configured networks through it.
     */
    private val wifiManager: WifiManager
    /**
     * Created lazily in reconnect; stopScan checks isInitialized so calling it before reconnect
     * does nothing.
     */
    private lateinit var scanReceiver: WifiScanReceiver
    private lateinit var stateChangeReceiver: WifiStateReceiver

    /**
     * Last known Wi-Fi on/off state; set by setEnabled on success and by processStateChange.
     */
    private val enabledState = StateObservable(false)
    /**
     * Latest connection phase, published last in processDetailedStateChange after the list has
     * been relabelled.
     */
    private val detailedState = StateObservable<NetworkInfo.DetailedState?>(null)
    /**
     * Entry currently labelled connected, or null; compared by equality in addWiFiNetwork and
     * enableWiFiNetwork.
     */
    private val connectedNetwork = StateObservable<WifiNetwork2?>(null)
    /**
     * Shared list of saved, connected and scanned entries; getSavedNetworks hands out this same
     * instance, so callers see later changes.
     */
    private val networkList: ArrayList<WifiNetwork2> = ArrayList()
    /**
     * Guarded by its own monitor in add, remove and dispatch.
     */
    private val networkChangeListeners: ArrayList<WifiController.ScanListener> = ArrayList()
    /**
     * Receives per-network notifications from dispatchWifiDataChange; guarded like the scan
     * listeners.
     */
    private val wifiDataListeners: ArrayList<WifiController.NetworkListener> = ArrayList()

    companion object {
        private const val TAG = "DeviceWiFiAPI"

        // Single instance created by getApi on first use.
        private lateinit var api: DeviceWiFiApi

        // Looks the enum name up in a fixed map of localized string resources. Names not in the
        // map are formatted instead: a name such as X_IPADDR is lowercased to x_ipaddr, gets an
        // upper-case first letter, then underscores become spaces, giving "X ipaddr", and finally
        // "ipaddr" becomes "IP Address".
        @JvmStatic
        fun getStateName(context: Context, state: NetworkInfo.DetailedState): String {
            val resid = mapOf(
                NetworkInfo.DetailedState.IDLE.name to R.string.idle,
                NetworkInfo.DetailedState.SCANNING.name to R.string.scanning,
                NetworkInfo.DetailedState.CONNECTING.name to R.string.connecting,
                NetworkInfo.DetailedState.AUTHENTICATING.name to R.string.authenticating,
                NetworkInfo.DetailedState.OBTAINING_IPADDR.name to R.string.obtaining_ipaddr,
                NetworkInfo.DetailedState.CONNECTED.name to R.string.connected,
                NetworkInfo.DetailedState.SUSPENDED.name to R.string.suspended,
                NetworkInfo.DetailedState.DISCONNECTING.name to R.string.disconnecting,
                NetworkInfo.DetailedState.DISCONNECTED.name to R.string.disconnected,
                NetworkInfo.DetailedState.FAILED.name to R.string.failed,
                NetworkInfo.DetailedState.BLOCKED.name to R.string.blocked,
                NetworkInfo.DetailedState.VERIFYING_POOR_LINK.name to R.string.verifying_poor_link,
                NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK.name to R.string.captive_portal_check
            )[state.name]

            // The map is keyed by name, so a missing state gives null and falls through to the
            // formatting branch.
            return if (resid != null)
                context.getString(resid)
            else
                state.name.lowercase(Locale.getDefault()).replaceFirstChar(Char::uppercaseChar).replace("_", " ")
                    .replace("ipaddr", "IP Address")
        }

        // Lazy singleton; the context of the first call builds the instance and contexts of later
        // calls are ignored.
        @JvmStatic
        fun getApi(context: Context): WifiController {
            if (!::api.isInitialized) {
                api = DeviceWiFiApi(context)
            }
            return api
        }

        // True only when the network's security type name equals NoneSecurityType's name, i.e. an
        // open network.
        @JvmStatic
        fun isMatchingNetwork(wifiNetwork: WifiNetwork2): Boolean {
            return (NoneSecurityType.name == wifiNetwork.getSecurityType())
        }

    }

    /**
     * Loads the configured networks into the list at once, so callers see saved entries before any
     * receiver is registered.
     */
    init {
        this.wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        this.refresh()
    }

    /**
     * Add the wifi network
     *
     * @param wifiNetwork the wifi network to be used to connect
     */
    private fun addWiFiNetwork(wifiNetwork: WifiNetwork2): Boolean {
        // Without a configuration there is nothing to hand to WifiManager, so the list is left
        // unchanged and false is returned.
        if (wifiNetwork.wifiConfiguration != null) {
            val netId: Int
            // Only a NullPointerException is caught; any other exception from addNetwork reaches
            // the caller.
            try {
                netId = wifiManager.addNetwork(wifiNetwork.wifiConfiguration)
            } catch (e: NullPointerException) {
                Logger.errorWithThrowable(
                    TAG,
                    "addWiFiNetwork: Failure in adding the wifi network: ",
                    e
                )
                return false
            }
            // The id is stored even when it is -1, and the list is updated either way; only the
            // return value reports failure.
            wifiNetwork.networkId = netId
            Logger.debug(
                TAG,
                "addWiFiNetwork: networkId = " + netId + ", ssid = " + wifiNetwork.getRawSsid() + ", hidden = " + wifiNetwork.isHidden()
            )
            // The connected entry keeps its connected label; any other added network becomes
            // saved.
            if (wifiNetwork != connectedNetwork.value) {
                wifiNetwork.setState(context.getString(R.string.saved))
            }
            // Removing first and inserting again moves an existing entry to the top instead of
            // duplicating it.
            networkList.remove(wifiNetwork)
            insertNetworkSorted(wifiNetwork)
            dispatchNetworkDataChange()
            // WifiManager.addNetwork returns -1 on failure, so only a real id counts as success.
            return netId != -1
        } else {
            Logger.debug(
                TAG,
                "addWiFiNetwork: Wifi Configuration is null. Can't add the wifi network with ssid: " + wifiNetwork.getRawSsid()
            )
            return false
        }
    }

    /**
     * Notifies the network list listeners that the network data changed.
     */
    fun dispatchNetworkDataChange() {
        // Listeners run while the lock is held, so a listener must not add or remove scan
        // listeners from inside onScanComplete.
        synchronized(networkChangeListeners) {
            Logger.debug(
                TAG,
                "dispatchNetworkDataChangeEvent: listeners = " + networkChangeListeners.size
            )
            for (listener in networkChangeListeners) {
                listener.onScanComplete()
            }
        }
    }

    /**
     * Notifies the wifi data listeners about the given network.
     */
    private fun dispatchWifiDataChange(wifiNetwork: WifiNetwork2) {
        // Listeners run under the list's lock, so a listener must not add or remove network
        // listeners from inside onNetworkChanged.
        synchronized(wifiDataListeners) {
            Logger.debug(
                TAG,
                "dispatchWifiDataChangeEvent: listeners = " + wifiDataListeners.size
            )
            for (listener in wifiDataListeners) {
                listener.onNetworkChanged(wifiNetwork)
            }
        }
    }

    /**
     * Connect to the saved wifi network
     *
     * @param currentNetwork the wifi network to be  connected
     * @param disableOthers  whether to attempt connecting to the network
     */
    private fun enableWiFiNetwork(
        currentNetwork: WifiNetwork2,
        disableOthers: Boolean
    ): Boolean {
        // Asking again for the connected network only notifies the network listeners and skips
        // WifiManager.
        if (currentNetwork == connectedNetwork.value) {
            Logger.debug(
                TAG,
                "enableWiFiNetwork: Already connected to same network"
            )
            dispatchWifiDataChange(currentNetwork)
            return true
        }
        // The previously connected entry is relabelled saved before the switch;
        // processDetailedStateChange sets the new connected label once the system reports it.
        this.connectedNetwork.value?.setState(context.getString(R.string.saved))
        Logger.debug(
            TAG,
            "enableWiFiNetwork: " + currentNetwork.getRawSsid() + ", attemptConnect = " + disableOthers
        )
        // With disableOthers true Android also disables the other saved networks so this one is
        // tried; false only enables it. The result says the request was accepted, not that a
        // connection exists.
        val isConnected: Boolean =
            wifiManager.enableNetwork(currentNetwork.networkId, disableOthers)
        Logger.debug(
            TAG,
            "enableWiFiNetwork: Result = $isConnected"
        )
        dispatchNetworkDataChange()
        return isConnected
    }

    /**
     * Keeps a connected entry at index 0: with [A connected, B], inserting C gives [A, C, B]; with
     * [B saved], it gives [C, B].
     */
    private fun insertNetworkSorted(wifiNetwork: WifiNetwork2) {

        if (networkList.isEmpty()) {
            networkList.add(wifiNetwork)
        } else if (context.getString(R.string.connected) == networkList[0].getState()) {
            networkList.add(1, wifiNetwork)
        } else {
            networkList.add(0, wifiNetwork)
        }

    }

    /**
     * Compares unquoted SSIDs and takes the first match, regardless of network id; null matches
     * only an entry whose unquoted SSID is null.
     */
    private fun findNetworkBySsid(ssid: String?): WifiNetwork2? {

        for (wifiNetwork in networkList) {
            if (wifiNetwork.getUnquotedSsid() == ssid) {
                return wifiNetwork
            }
        }

        return null
    }

    /**
     * Unquoted SSIDs in list order; refresh uses them to spot configurations not yet in memory.
     */
    private fun getNetworkSsids(): List<String?> {
        val list: MutableList<String?> = ArrayList(networkList.size)
        for (network in networkList) {
            list.add(WifiNetwork2.unquote(network.getRawSsid()))
        }
        return list
    }

    /**
     * Return the copy of the list of the networks
     *
     * @return the list of the network.
     */
    private fun copyNetworkList(): ArrayList<WifiNetwork2> {
        val list: ArrayList<WifiNetwork2> = ArrayList<WifiNetwork2>()
        list.addAll(networkList)
        return list

    }

    /**
     * This api responsible for generate the ScanResult Callbacks that are sent to subscribers of WifiController.ScanListener interface
     *
     * @param scanResults list of the scan wifi networks.
     */
    fun onNetworkScanResults(scanResults: List<ScanResult>) {
        // Runs on the default dispatcher, so the receiver callback returns at once; the work is
        // synchronized on this object, the same monitor as refresh and updateScanResults.
        CoroutineScope(DispatcherAccess.getInstance().default).launch {
            synchronized(this@DeviceWiFiApi) {
            // In a saved-only session the check itself filters the list and refreshes ids, and no
            // scan entries are added.
            if (shouldAddScannedNetworkResult()) {
                Logger.debug(
                    TAG,
                    "onNetworkScanResults: scanResults = " + scanResults.toString()
                )
                // Each scan result becomes an entry holding only SSID and security type, appended
                // at the end when no equal entry is already listed.
                for (scanResult: ScanResult in scanResults) {
                    val wifiAp = WifiApBuilder()
                    wifiAp.setSsid(scanResult.SSID)
                    wifiAp.setSecurityType(getSecurityType(scanResult))

                    val wifiNetwork = WifiNetwork2.WifiNetworkBuilder(wifiAp.wifiAp)
                        .skipValidation()
                        .build()
                    if (!networkList.contains(wifiNetwork)) {
                        networkList.add(wifiNetwork)
                    }
                }

                Logger.debug(
                    TAG,
                    "onNetworkScanResults: In Memory network list: " + networkList
                )

                // Iterates a copy because forgetNetwork removes entries from networkList
                // during the loop.
                val networkListTemp = ArrayList<WifiNetwork2>()
                networkListTemp.addAll(networkList)


                // Unquoted scanned SSIDs, so they compare with the unquoted SSIDs of list entries.
                val scannedWifiSSIDS: MutableList<String?> = ArrayList(scanResults.size)

                for (result in scanResults) {
                    scannedWifiSSIDS.add(WifiNetwork2.unquote(result.SSID))
                }

                Logger.debug(
                    TAG,
                    "onNetworkScanResults: Scanned wifi ssid from WifiManager: $scannedWifiSSIDS"
                )

                for (wifiNetwork in networkListTemp) {
                    val ssid = WifiNetwork2.unquote(wifiNetwork.getRawSsid())
                    // Saved and connected entries stay even when absent from this scan; only
                    // entries that came from earlier scans can drop out.
                    if (context.getString(R.string.connected) != wifiNetwork.getState() && context.getString(
                            R.string.saved
                        ) != wifiNetwork.getState()
                    ) {

                        // Example: the previous scan added entry X and this scan lacks X, so X is
                        // forgotten, which also asks WifiManager to remove its network id.
                        if (!scannedWifiSSIDS.contains(ssid)) {
                            Logger.debug(
                                TAG,
                                "onNetworkScanResults: removing network: $ssid"
                            )
                            forgetNetwork(wifiNetwork)
                        }
                    }
                }
                // Listeners are notified once per batch, after both adding and pruning.
                dispatchNetworkDataChange()
            } else {
                Logger.debug(
                    TAG,
                    "onNetworkScanResults: Not adding scan results to wifiNetworkList"
                )
            }
            }
        }

    }

    /**
     * This api is responsible for processing the detailed state change and generate the CallBacks.
     *
     * @param detailedState the detailed state of the wifi network
     * @param connectedSsid the ssid of the connected network.
     */
    private fun processDetailedStateChange(
        detailedState: NetworkInfo.DetailedState,
        connectedSsid: String?
    ) {
        // A CONNECTED event for an SSID not in the list clears the connected network, publishes
        // detailedState and returns early.
        if (connectedSsid != null && detailedState == NetworkInfo.DetailedState.CONNECTED) {
            // Matching is by unquoted SSID; the caller's SSID format is not normalized here.
            val network = findNetworkBySsid(connectedSsid)
            if (network == null) {
                Logger.debug(
                    TAG,
                    "processDetailedStateChange: connected to unknown network"
                )
                // hasValue guards against relabelling and notifying when no network was connected
                // anyway.
                if (connectedNetwork.hasValue()) {
                    setConnectedNetwork(null)
                    dispatchNetworkDataChange()
                    connectedNetwork.value = null
                }
                this.detailedState.value = detailedState
                return
            }

            // Order matters: network listeners first, then the list is relabelled, scan listeners
            // notified, and only then the observable is updated.
            dispatchWifiDataChange(network)
            setConnectedNetwork(network)
            dispatchNetworkDataChange()
            connectedNetwork.value = network
        } else if (connectedNetwork.hasValue()) {
            setConnectedNetwork(null)
            dispatchNetworkDataChange()
            connectedNetwork.value = null
        }
        // Published even when nothing else changed, so observers see every phase.
        this.detailedState.value = detailedState
    }

    /**
     * This api processes the state changes (Enabled and disabled) and updates the state accordingly.
     *
     * @param newState the new state enabled or disabled
     */
    private fun processStateChange(newState: Boolean) {
        // The new state is published before refresh reloads the configured networks.
        enabledState.value = newState

        this.refresh()

    }

    /**
     * Remove the saved network from local.
     */
    private fun removeSavedNetworksFromLocal() {
        Logger.debug(
            TAG,
            "removeAllSavedNetworkFromLocal called"
        )
        // Iterates a copy because entries are removed from networkList during the loop.
        for (wifiNetwork in copyNetworkList()) {
            if (context.getString(R.string.saved) == wifiNetwork.getState()) {
                Logger.debug(
                    TAG,
                    "removeAllSavedNetworkFromLocal: SSID = " + wifiNetwork.getRawSsid()
                )
                networkList.remove(wifiNetwork)
            }
        }
    }

    /**
     * Sets the provided network as the connected network,
     * updating all states so that other networks are labeled as 'Saved'
     * and not 'Connected', then update the status in networkList.
     *
     * @param network the network to update.
     */
    private fun setConnectedNetwork(network: WifiNetwork2?) {
        // Entries without a network id keep their state, so scan-only entries are never relabelled
        // saved. A null argument matches no entry, leaving nothing labelled connected.
        synchronized(networkList) {
            for (otherNetwork in networkList) {
                if (otherNetwork == network) {
                    otherNetwork.setState(context.getString(R.string.connected))
                } else if (otherNetwork.hasNetworkId()) {
                    otherNetwork.setState(context.getString(R.string.saved))
                }
            }
        }

        // Moves the connected entry to index 0, the position insertNetworkSorted relies on.
        if (network != null) {
            networkList.remove(network)
            networkList.add(0, network)
        }
    }

    /**
     * Finds the saved entry by raw SSID, attaches a direct proxy, or removes the proxy when
     * proxyIp is null or empty, and writes the configuration back through updateNetwork.
     */
    override fun setHttpProxy(ssid: String, proxyIp: String?, proxyPort: Int) {
        val wifiNetwork = findNetwork(ssid)
        if (wifiNetwork != null && wifiNetwork.wifiConfiguration != null) {
            // Copying the stored id into the configuration makes updateNetwork change the existing
            // network instead of treating it as a new one.
            wifiNetwork.wifiConfiguration?.networkId = wifiNetwork.networkId

            val proxyInfo =
                if (!TextUtils.isEmpty(proxyIp)) ProxyInfo.buildDirectProxy(proxyIp, proxyPort) else null

            wifiNetwork.wifiConfiguration?.setHttpProxy(proxyInfo)
            // updateNetwork returns -1 on failure; the branches below only log the result and work
            // on the fallback preference file's editor.
            val netId = wifiManager.updateNetwork(wifiNetwork.wifiConfiguration)
            val prefs =
                PrefsHelper.getPreferences(context, "Http_Proxy_Fallback", Context.MODE_PRIVATE)

            if (TextUtils.isEmpty(proxyIp)) {
                if (netId != -1) {
                    Logger.debug(
                        TAG,
                        "setOrClearWifiHttpProxy: Wifi Proxy Cleared Successfully"
                    )
                    val editor = prefs.edit()
                    editor.remove("Http_Proxy_Fallback_Active")
                    editor.remove("Http_Proxy_Fallback_SSID")
                    editor.remove("PROVISIONING_METHOD")
                } else {
                    Logger.error(
                        TAG,
                        "setOrClearWifiHttpProxy: Wifi Proxy Clearing Failed"
                    )
                }
            } else {
                if (netId != -1) {
                    Logger.debug(
                        TAG,
                        "setOrClearWifiHttpProxy: Wifi Proxy Set Successfully"
                    )
                    val editor = prefs.edit()
                    editor.putBoolean("Http_Proxy_Fallback_Active", true)
                    editor.putString("Http_Proxy_Fallback_SSID", ssid)
                } else {
                    Logger.error(
                        TAG,
                        "setWifiHttpProxy: Wifi Proxy Setting Failed"
                    )
                }
            }
        } else {
            Logger.debug(
                TAG,
                "setOrClearWifiHttpProxy: wifiNetwork or wifi configuration is null. Can't update the proxy on  the wifi network with ssid: $ssid"
            )
        }
    }

    /**
     * Asks the system to drop the current connection; the list changes later when the state
     * receiver reports it.
     */
    override fun disconnect() {
        wifiManager.disconnect()
    }

    /**
     * Unregisters both receivers; reconnect registers them again without rebuilding them.
     */
    override fun stopScan() {
        if (::scanReceiver.isInitialized) {
            scanReceiver.unregister()
        }
        if (::stateChangeReceiver.isInitialized) {
            stateChangeReceiver.unregister()
        }
    }

    /**
     * Uses findNetwork, so an entry without a network id (-1) is not found and false is returned.
     */
    override fun forgetNetworkBySsid(ssid: String): Boolean {
        val wifiNetwork = findNetwork(ssid)
        return wifiNetwork?.let(::forgetNetwork) ?: false
    }

    /**
     * Does something only in a saved-only session, where entries neither saved nor connected are
     * dropped from memory without asking WifiManager. Returns true when nothing needs doing and
     * false only when an exception was caught.
     */
    override fun filterUnsavedNetworks(): Boolean {
        try {
            val forgetList: ArrayList<WifiNetwork2> = ArrayList<WifiNetwork2>()
            if (SettingsUtils.isSavedNetworksOnlySession(context)) {
                for (wifiNetworkCopy in copyNetworkList()) {
                    if (context.getString(R.string.saved) != wifiNetworkCopy.getState() &&
                        context.getString(R.string.connected) != wifiNetworkCopy.getState()
                    ) {
                        Logger.debug(
                            TAG,
                            "filterNetwork: remove unsaved wifiSSID = " + wifiNetworkCopy.getRawSsid() + wifiNetworkCopy.getState()
                        )
                        forgetList.add(wifiNetworkCopy)
                    }
                }
                // Removing in one pass after the scan avoids changing the list while it is
                // iterated.
                networkList.removeAll(forgetList)
                dispatchNetworkDataChange()
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "filterNetwork: Exception", e)
            return false
        }
        return true

    }

    /**
     * The filtering is queued on a background executor, so it can finish after the system scan has
     * been requested.
     */
    override fun startScan() {
        ExecutorUtils.runDefault {
            if (SettingsUtils.isSavedNetworksOnlySession(context)) {
                Logger.debug(
                    TAG,
                    "scanAvailableWiFiNetworks: only saved wifi ap allowed, thus filtering scan result!"
                )
                this@DeviceWiFiApi.filterUnsavedNetworks()
                this@DeviceWiFiApi.refreshWifiNetworkIds()
            }
        }

        wifiManager.startScan()
    }

    /**
     * Read-only view of the on/off state.
     */
    override fun enabled(): Observable<Boolean> {
        return enabledState.asObservable()
    }

    /**
     * Catches only SecurityException from getting or editing the preference file.
     */
    override fun setUseOnlySavedAp(useOnlySavedAp: Boolean) {
        try {
            val prefs =
                PrefsHelper.getPreferences(context, "useOnlySavedAp", Context.MODE_PRIVATE)
            prefs.edit().putBoolean("useOnlySavedAp", useOnlySavedAp)
            Logger.debug(TAG, "setUseOnlySavedAp: $useOnlySavedAp")
        } catch (e: SecurityException) {
            Logger.errorWithThrowable(
                TAG,
                "setUseOnlySavedAp: ",
                e
            )
        }
    }

    /**
     * Passes disableOthers = true, so the other saved networks are disabled.
     */
    override fun enableNetworkExclusive(wifiNetwork: WifiNetwork2): Boolean {
        return this.enableWiFiNetwork(wifiNetwork, true)
    }

    /**
     * Reads the flag as a string and parses it; a missing value parses as false.
     */
    override fun isUseOnlySavedAp(): Boolean {
        val prefs =
            PrefsHelper.getPreferences(context, "useOnlySavedAp", Context.MODE_PRIVATE)
        return java.lang.Boolean.parseBoolean(
            prefs.getStringOrDefault(
                "useOnlySavedAp",
                null
            )
        )
    }

    /**
     * Passes disableOthers = false, so the other saved networks stay enabled.
     */
    override fun enableNetwork(wiFiNetwork: WifiNetwork2): Boolean {
        return this.enableWiFiNetwork(wiFiNetwork, false)
    }

    override fun saveNetwork(wifiNetwork: WifiNetwork2): Boolean {
        return this.addWiFiNetwork(wifiNetwork)
    }

    /**
     * The entry leaves the local list and listeners are told before WifiManager is asked, so the
     * entry is gone locally even when removeNetwork fails; the method returns the system's result.
     */
    override fun forgetNetwork(wifiNetwork: WifiNetwork2): Boolean {
        Logger.debug(
            TAG,
            "removeWiFiNetwork: SSID = " + wifiNetwork.getRawSsid()
        )
        synchronized(networkList) {
            networkList.remove(wifiNetwork)
        }
        dispatchNetworkDataChange()

        val success: Boolean =
            wifiManager.removeNetwork(wifiNetwork.networkId)
        // Before Android O saved configurations had to be written with saveConfiguration, after
        // which ids in the list are re-read.
        if (CommonsUtils.getSdkVersion() < Build.VERSION_CODES.O && success) {
            Logger.debug(
                TAG,
                "removeWiFiNetwork: Saving configuration after successful removing of WiFi with SSID = " + wifiNetwork.getRawSsid()
            )
            wifiManager.saveConfiguration()
            refreshWifiNetworkIds()
        }

        return success
    }

    /**
     * Returns the live list itself, with scan-only entries as well as saved and connected ones.
     */
    override fun getSavedNetworks(): ArrayList<WifiNetwork2> {
        return networkList
    }

    /**
     * Read-only view of the latest connection phase.
     */
    override fun getConnectionState(): Observable<NetworkInfo.DetailedState?> {
        return detailedState.asObservable()
    }

    /**
     * Builds each receiver once and wires its callbacks to this object's handlers, then registers
     * both on every call; stopScan is the matching teardown.
     */
    override fun reconnect() {
        if (!::scanReceiver.isInitialized) {
            scanReceiver =
                WifiScanReceiver(context, wifiManager, ::onNetworkScanResults)
        }
        if (!::stateChangeReceiver.isInitialized) {
            stateChangeReceiver = WifiStateReceiver(
                context,
                wifiManager,
                ::processStateChange,
                ::processDetailedStateChange
            )

        }
        scanReceiver.register()
        stateChangeReceiver.register()

        // Prunes unsaved entries for saved-only sessions and re-reads network ids now that the
        // receivers are live.
        filterUnsavedNetworks()
        refreshWifiNetworkIds()
    }

    override fun addNetworkListener(listener: WifiController.NetworkListener) {
        synchronized(this.wifiDataListeners) {
            this.wifiDataListeners.add(listener)
        }
    }

    /**
     * Delegates to the shared regex scan manager for this context.
     */
    override fun addRegex(regex: Regex, wifiRegex: WifiRegex) {
        WifiRegexScanManager.getInstance(context).addRegex(regex, wifiRegex)
    }

    override fun addScanListener(listener: WifiController.ScanListener) {
        synchronized(this.networkChangeListeners) {
            this.networkChangeListeners.add(listener)
        }
    }

    /**
     * Returns whatever the regex scan manager holds for this key, or null.
     */
    override fun getRegex(keyRegex: Regex): WifiRegex? {
        return WifiRegexScanManager.getInstance(context).getRegex(keyRegex)
    }

    override fun removeNetworkListener(listener: WifiController.NetworkListener) {
        synchronized(this.wifiDataListeners) {
            this.wifiDataListeners.remove(listener)
        }
    }

    /**
     * The observable changes only when the system accepts the request; a SecurityException gives
     * false.
     */
    override fun setEnabled(state: Boolean): Boolean {
        return try {
            val success: Boolean = wifiManager.setWifiEnabled(state)
            if (success) {
                this@DeviceWiFiApi.enabledState.value = state
            }

            Logger.debug(TAG, "setEnabled: success = $success")
            success
        } catch (e: SecurityException) {
            Logger.errorWithThrowable(TAG, "setEnabled: ", e)
            false
        }
    }

    /**
     * Matches the raw SSID exactly and needs a network id other than -1, so only entries known to
     * WifiManager are returned; an empty SSID gives null.
     */
    override fun findNetwork(ssid: String): WifiNetwork2? {
        if (!TextUtils.isEmpty(ssid)) {
            for (wifiNetwork in networkList) {
                if (wifiNetwork.getRawSsid() == ssid && wifiNetwork.networkId != -1) {
                    return wifiNetwork
                }
            }
        }
        return null
    }

    /**
     * Asks a freshly fetched WifiManager for the SSID of the current connection as the system
     * reports it.
     */
    override fun getCurrentSsid(): String? {
        return (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.ssid
    }

    override fun removeScanListener(scanListener: WifiController.ScanListener) {
        synchronized(this.networkChangeListeners) {
            this.networkChangeListeners.remove(scanListener)
        }
    }


    /**
     * Read-only view of the connected entry.
     */
    override fun getCurrentNetwork(): Observable<WifiNetwork2?> {
        return connectedNetwork.asObservable()
    }


    /**
     * Writes an edited configuration back under the entry's own id; the returned id, -1 on
     * failure, replaces the stored one.
     */
    override fun editNetwork(wifiNetwork: WifiNetwork2) {
        if (wifiNetwork.wifiConfiguration != null) {
            wifiNetwork.wifiConfiguration?.networkId = wifiNetwork.networkId
            val netId = wifiManager.updateNetwork(wifiNetwork.wifiConfiguration)
            wifiNetwork.networkId = netId
            Logger.debug(TAG, "editWiFiNetwork: networkId = $netId")

            this@DeviceWiFiApi.dispatchNetworkDataChange()
        } else {
            Logger.debug(
                TAG,
                "editWiFiNetwork: Wifi Configuration is null. Can't add the wifi network with ssid: " + wifiNetwork.getRawSsid()
            )
        }
    }

    /**
     * Synchronized on this object, so it cannot run alongside updateScanResults or a scan batch.
     */
    @Synchronized
    override fun refresh() {
        // Null means the list could not be read, so the in-memory list is left unchanged.
        val configuredWiFiNetworkList: List<WifiConfiguration>? = wifiManager.getConfiguredNetworks()

        if (configuredWiFiNetworkList != null) {
            Logger.debug(
                TAG,
                "refreshWifiNetworks: configured Wifi networks found"
            )
            val currentWifiNetworkList: List<String?> = getNetworkSsids()
            Logger.debug(
                TAG,
                "refreshWifiNetworks: In Memory Wifi Networks SSID: $currentWifiNetworkList, android configuredNetworks list: $configuredWiFiNetworkList"
            )
            // An empty system list drops all saved entries locally and returns before the
            // saved-only filtering below is scheduled.
            if (configuredWiFiNetworkList.isEmpty()) {
                removeSavedNetworksFromLocal()
                return
            }
            // Adds each configured SSID not yet in memory as a saved entry with the system's
            // network id. Example: memory holds [A saved, B scanned] and the system lists A and C,
            // so C is added as saved.
            for (config in configuredWiFiNetworkList) {
                Logger.debug(
                    TAG,
                    "refreshWifiNetworks: configured Wifi networks SSID =  " + config.SSID
                )
                // A configuration whose SSID unquotes to null ends the whole refresh at this
                // point.
                val configSsid: String = WifiNetwork2.unquote(config.SSID)
                        ?: return
                Logger.debug(
                    TAG,
                    "refreshWifiNetworks: configured Wifi networks SSID (normalized) = $configSsid"
                )

                // The membership test uses the snapshot taken before the loop, so entries added
                // during the loop are not seen by it.
                if (!currentWifiNetworkList.contains(configSsid)) {
                    val wifiApBuilder = WifiApBuilder()
                    wifiApBuilder.setSsid(configSsid)
                    wifiApBuilder.setSecurityType(getConfigSecurityType(config))
                    wifiApBuilder.setHidden(config.hiddenSSID)


                    val wifiNetworkBuilder = WifiNetwork2.WifiNetworkBuilder(wifiApBuilder.wifiAp)
                    wifiNetworkBuilder.setNetworkId(config.networkId)

                    wifiNetworkBuilder.setState(context.getString(R.string.saved))
                    wifiNetworkBuilder.skipValidation()

                    val wifiNetwork = wifiNetworkBuilder.build()

                    if (networkList.isEmpty()) {
                        networkList.add(wifiNetwork)
                    } else {
                        insertNetworkSorted(wifiNetwork)
                    }
                }
            }
            // Unquoted SSIDs of all configurations, used to spot saved entries the system no
            // longer knows.
            val wifiNetworkNetworkConfigList: MutableList<String?> =
                ArrayList(configuredWiFiNetworkList.size)

            for (wifiConfiguration in configuredWiFiNetworkList) {
                wifiNetworkNetworkConfigList.add(WifiNetwork2.unquote(wifiConfiguration.SSID))
            }
            val wifiNetworkListCopy: List<WifiNetwork2> = copyNetworkList()
            Logger.debug(
                TAG,
                "refreshWifiNetworks wifiNetworkNetworkConfigList = " + wifiNetworkNetworkConfigList.toTypedArray()
                    .contentToString()
            )
            // Walks a copy because forgetNetwork removes from networkList. Example: a saved entry
            // D with no matching configuration is forgotten; scanned and connected entries are not
            // touched.
            for (wifiNetworkCopy in wifiNetworkListCopy) {
                Logger.debug(
                    TAG,
                    "refreshWifiNetworks wifiNetworkCopy = " + wifiNetworkCopy.getRawSsid()
                )
                if (context.getString(R.string.saved) == wifiNetworkCopy.getState()) {
                    if (!wifiNetworkNetworkConfigList.contains(WifiNetwork2.unquote(wifiNetworkCopy.getRawSsid()))) {
                        val isSuccess = forgetNetwork(wifiNetworkCopy)
                        Logger.debug(
                            TAG,
                            "refreshWifiNetworks removing wifi network success state = $isSuccess"
                        )
                    }
                }
            }
        } else {
            Logger.debug(
                TAG,
                "refreshWifiNetworks: configuredWiFiNetworkList is null"
            )
        }
        // Saved-only filtering runs on a high-priority executor, after refresh has returned.
        ExecutorUtils.runHighPriority {
            if (SettingsUtils.isSavedNetworksOnlySession(context)) {
                this@DeviceWiFiApi.filterUnsavedNetworks()
                this@DeviceWiFiApi.refreshWifiNetworkIds()
            }
        }
    }

    /**
     * Tries to add and connect one access point that matches a regex, strongest signal first, and
     * stops at the first network that is added and accepted by enableNetwork or
     * enableNetworkExclusive.
     */
    @Synchronized
    override fun updateScanResults(
        wifiRegexList: List<WifiRegex>,
        scanList: List<ScanResult>?
    ) {
        // RSSI of the current connection in dBm, used as the bar a candidate must beat to get an
        // exclusive connection.
        val currentConnectedStrength = wifiManager.connectionInfo.rssi

        // TreeMap's default order is ascending, so wifiApLinkedHashMap will be sorted with high strength AP first
        val wifiApLinkedHashMap = TreeMap<Int, MutableList<Pair<WifiNetwork2, WifiRegex>>>(
            Collections.reverseOrder<Int>()
        )
        // A null scanList falls back to the system's latest scan results.
        val scanResults = scanList ?: wifiManager.scanResults
        for (scanResult in scanResults) {
            for (wifiRegex in wifiRegexList) {

                // A result is skipped when its SSID is set and does not match the regex, or when
                // the regex reports it already added; a null SSID skips the regex test.
                if ((scanResult.SSID != null && !wifiRegex.getRegex().matches(scanResult.SSID)) || wifiRegex.isWifiApAlreadyAdded(
                        scanResult.SSID, context
                    )
                ) {
                    continue
                }

                // Results at the same level share one list, so none of them overwrites another.
                val signalStrength = scanResult.level
                val wifiNetwork =
                    buildApConfig(wifiRegex.getWifiAp(), scanResult.SSID)

                var wifiApList = wifiApLinkedHashMap[signalStrength]

                if (wifiApList == null || wifiApList.isEmpty()) {
                    wifiApList = mutableListOf(Pair(wifiNetwork, wifiRegex))
                } else {
                    wifiApList.add(Pair(wifiNetwork, wifiRegex))
                }

                wifiApLinkedHashMap[signalStrength] = wifiApList
            }
        }

        // Keys run in descending order: levels -45 and -70 give -45 first.
        for (signalStrength in wifiApLinkedHashMap.keys) {
            val wifiApNetworkList = wifiApLinkedHashMap[signalStrength]

            if (wifiApNetworkList.isNullOrEmpty()) {
                continue
            }

            for (networkListItem in wifiApNetworkList) {
                val wifiNetwork: WifiNetwork2 = networkListItem.first

                // A failed add moves on to the next candidate instead of trying to connect.
                if (this@DeviceWiFiApi.addWiFiNetwork(wifiNetwork)) {
                    val ssid = wifiNetwork.getRawSsid()
                    if (ssid != null) {
                        // Once added, the SSID is removed from the regex entry and the regex is
                        // saved again to preferences.
                        networkListItem.second.removeFromRegex(ssid)
                        WifiRegexScanManager.getInstance(context).saveRegexToPrefs(
                            networkListItem.second.getRegex(),
                            networkListItem.second
                        )
                    }

                    // Example: current RSSI -60 and candidate level -45 gives -45 > -60, so others
                    // are disabled; a candidate at -70 is only enabled.
                    val connectionResult: Boolean = when {
                        signalStrength > currentConnectedStrength -> {
                            Logger.debug(
                                TAG,
                                "addWifiRegex: Initiating connection to network: ${wifiNetwork.getRawSsid()}"
                            )
                            this@DeviceWiFiApi.enableNetworkExclusive(wifiNetwork)
                        }
                        else -> {
                            Logger.debug(
                                TAG,
                                "addWifiRegex: Adding network: ${wifiNetwork.getRawSsid()}, not connecting because it's not the strongest"
                            )
                            this@DeviceWiFiApi.enableNetwork(wifiNetwork)
                        }
                    }

                    // A failed enable moves on to the next candidate; the first success ends the
                    // method.
                    if (connectionResult) {
                        Logger.debug(
                            TAG,
                            "addWifiRegex: Successfully connected or added to network: ${wifiNetwork.getRawSsid()}, returning..."
                        )
                        return
                    }
                }
            }
        }

    }

    /**
     * Refresh wiFi network id in network list items
     */
    fun refreshWifiNetworkIds() {
        val configuredWiFiNetworkList = wifiManager.configuredNetworks
        if (configuredWiFiNetworkList == null || configuredWiFiNetworkList.isEmpty()) {
            Logger.debug(
                TAG,
                "refreshWiFiNetworkIds: configuredWiFiNetworkList = $configuredWiFiNetworkList"
            )
            return
        }

        // Only saved entries are updated; connected and scanned entries keep their ids.
        for (networkItem in networkList) {
            if (context.getString(R.string.saved) != networkItem.getState()) {
                continue
            }

            // Configurations with a null SSID are skipped before unquoting.
            val configuration = configuredWiFiNetworkList.firstOrNull { it.SSID != null && (WifiNetwork2.unquote(it.SSID) == networkItem.getUnquotedSsid()) }
            if (configuration != null) {
                networkItem.networkId = configuration.networkId
            }

        }
    }

    /**
     * Returns false when only saved access points are allowed; the unsaved networks are filtered out then.
     */
    fun shouldAddScannedNetworkResult(): Boolean {
        if (SettingsUtils.isSavedNetworksOnlySession(context)) {
            Logger.debug(
                TAG,
                "shouldAddScannedNetworkResult: only saved wifi ap allowed, thus skipping adding scanned results!"
            )
            filterUnsavedNetworks()
            refreshWifiNetworkIds()
            return false
        }
        return true
    }

}
