/*
 * Reconciles the device's saved Wi-Fi access points with a blueprint list while trying to keep the
 * device online. The public entry point is syncWifi. On a background coroutine it reconnects,
 * turns location on if needed, and diffs the saved list against the blueprint into remove and add
 * lists. It then adds the new networks and either keeps the current blueprint network, connects to
 * a blueprint network, or falls back to mobile data, Ethernet or the previously connected network.
 * The preConditionApplied flag ties setPreCondition to undoPreCondition, and that undo plus a scan
 * stop run once the sync job returns.
 */
package com.ralrilin.commandstatus

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

import com.ralrilin.devicesettings.setLocationMode
import com.ralrilin.security2.SecurityAnalysis
import com.ralrilin.elrarex.manager.PermissionsManager
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import com.ralrilin.elrarex.utils.LocationTimeZoneUtils
import com.ralrilin.elrarex.utils.Outcome
import com.ralrilin.elrarex.utils.WifiProcessor
import com.ralrilin.wifi.WifiController

import io.selvarex.commons.CommonConstants
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.DispatcherAccess
import io.selvarex.commons.wifi.WifiNetwork2

import app.logging2.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class WifiSync(
    private val wifiApi: WifiController, private val wifiProcessor: WifiProcessor,
    private val blueprintWifiApList: List<WifiAp>, private val context: Context
) {
    /**
     * Set only when setPreCondition switched location on, so undoPreCondition switches it off only
     * in that case and then clears it; without the flag the undo would turn off location the
     * device already had enabled.
     */
    private var preConditionApplied = false

    private val tag = "WifiSync"

    /**
     * check the SSIDs that will be reconfigured.
     */
    private fun getWifiApsToBeAdded(savedWifiApList: List<WifiAp>): List<WifiAp> {
        // Starts from a copy of the blueprint and, for each saved entry whose SSID appears in that
        // copy, removes the element equal to that saved entry, leaving blueprint entries not yet
        // saved. Example: saved A, B and blueprint B, C give C, provided the saved and blueprint B
        // entries compare equal.
        val wifiApsToBeAdded = ArrayList<WifiAp>()
        wifiApsToBeAdded.addAll(blueprintWifiApList)

        val wifiApsFound = ArrayList<WifiAp>()
        wifiApsFound.addAll(savedWifiApList)
        Logger.debug(tag, "getWifiSSIDSToBeAdded: Saved Wifi SSID before adding: $wifiApsFound")

        for (wifiAp in wifiApsFound) {
            if (containsSsid(wifiApsToBeAdded, wifiAp.wifiSsid)) {
                wifiApsToBeAdded.remove(wifiAp)
            }
        }

        Logger.debug(tag, "getWifiSSIDSToBeAdded: Wifi SSID to be Added: $wifiApsToBeAdded")
        return wifiApsToBeAdded
    }

    /**
     * Get list of SSIDs that will have to be removed from device.
     */
    private fun getWifiApsToBeRemoved(savedWifiApList: List<WifiAp>): List<WifiAp> {

        // Mirror of getWifiApsToBeAdded with the roles swapped: a copy of the saved list loses
        // entries whose SSID is in the blueprint. Saved A, B and blueprint B, C give A; with an
        // empty blueprint every saved entry stays.
        val wifiApsToBeRemoved = ArrayList<WifiAp>()
        wifiApsToBeRemoved.addAll(savedWifiApList)

        val wifiApsFound = ArrayList<WifiAp>()
        wifiApsFound.addAll(blueprintWifiApList)
        Logger.debug(
            tag, "getWifiSSIDsToBeRemoved: " +
                "Saved Wifi SSID before removing: $wifiApsToBeRemoved"
        )

        for (wifiAp in wifiApsFound) {
            if (containsSsid(wifiApsToBeRemoved, wifiAp.wifiSsid)) {
                wifiApsToBeRemoved.remove(wifiAp)
            }
        }

        Logger.debug(tag, "getWifiSSIDsToBeRemoved: Wifi SSID to be removed: $wifiApsToBeRemoved")
        return wifiApsToBeRemoved
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun hasEthernetConnection(): Boolean {
        var isEthernetConnected = false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // From API 23 the active network's capabilities decide, and a missing active network or
        // missing capabilities yields false through the elvis; older versions defer to
        // CommonsUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork: Network? = connectivityManager.activeNetwork
            val activeNetworkCapabilities: NetworkCapabilities? =
                connectivityManager.getNetworkCapabilities(activeNetwork)
            Logger.debug(tag, "hasEthernetConnection: Ethernet Network: $activeNetworkCapabilities")

            isEthernetConnected = activeNetworkCapabilities?.hasTransport(
                NetworkCapabilities.TRANSPORT_ETHERNET
            ) ?: false
        } else {
            isEthernetConnected = CommonsUtils.isEthernetConnected(context)
        }

        // A wired link alone is not enough: the cloud endpoint must also be reachable, and because
        // && short-circuits that probe runs only when Ethernet is up.
        Logger.debug(tag, "hasEthernetConnection: hasEthernetConnection? $isEthernetConnected")

        // Check cloud endpoint
        return isEthernetConnected && SecurityAnalysis.getInstance().isCloudReachable(context)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun hasSimAndInternetConnection(): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = telephonyManager.simState
        Logger.debug(
            tag,
            "hasSimAndInternetConnection: sim state: $simState, " +
                "SIM_STATE_READY = ${TelephonyManager.SIM_STATE_READY}"
        )

        // All three must hold; the SIM state is checked first, so the mobile data check and the
        // cloud probe run only with a ready SIM.
        return simState == TelephonyManager.SIM_STATE_READY &&
            CommonsUtils.isMobileDataConnected(context) &&
            SecurityAnalysis.getInstance().isCloudReachable(context)
    }

    private fun hasInternetConnection(): Boolean {
        // SIM data is tried first; the Ethernet check, with its own reachability probe, runs only
        // when that fails.
        return hasSimAndInternetConnection() || hasEthernetConnection()
    }

    private fun containsSsid(wifiAPList: List<WifiAp>, ssid: String?): Boolean {
        // Exact, case-sensitive match on wifiSsid; a null ssid or an empty list gives false. The
        // return inside forEach leaves containsSsid itself because the lambda is inlined.
        ssid?.let { ssidName ->
            wifiAPList.forEach { wifiAP: WifiAp ->
                if (wifiAP.wifiSsid == ssidName) return true
            }
        }
        return false
    }

    // Remove wifiAps from device that are not present in blueprint
    private fun processWifiAps(allWifiAps: List<WifiAp>) {
        // toMutableList hands removeWifiNetworks a new list, not the caller's.
        wifiProcessor.removeWifiNetworks(allWifiAps.toMutableList())
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun setPreCondition() {
        val hasFineLocationPermission = PermissionsManager.isPermissionGranted(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val hasCoarseLocationPermission = PermissionsManager.isPermissionGranted(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        Logger.debug(
            tag, "setPreCondition: hasFineLocationPermission: $hasFineLocationPermission, " +
                "hasCoarseLocationPermission: $hasCoarseLocationPermission"
        )

        // Missing location permissions are granted for the named package only on API 23 and above;
        // on older versions the checks are just logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasFineLocationPermission) {
                PermissionsManager.grantPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION,
                    "io.selvarex.elrarex"
                )
            }
            if (!hasCoarseLocationPermission) {
                PermissionsManager.grantPermission(
                    context, Manifest.permission.ACCESS_COARSE_LOCATION,
                    "io.selvarex.elrarex"
                )
            }
        }

        // Check Device location state
        val isLocationEnabled = LocationTimeZoneUtils.isLocationEnabled(context)
        Logger.debug(tag, "setPreCondition: isLocationEnabled: $isLocationEnabled")

        // High accuracy is forced only when location was off, so a device that already had
        // location on is left untouched now and at undo time.
        if (!isLocationEnabled) {
            setLocationMode(
                context,
                CommonConstants.LocationMode.LOCATION_MODE_HIGH_ACCURACY.name
            )
            preConditionApplied = true
        }
    }

    private fun syncWifiSsidList(removeList: List<WifiAp>, addList: List<WifiAp>) {
        // Removal runs before the add list is written; callers reach this only after deciding the
        // device is on a blueprint network or otherwise online.
        Logger.debug(tag, "syncWifiSSIDList:")

        // Sync wifi ap list
        processWifiAps(removeList)

        // Add wifiApList to database
        wifiProcessor.addWifiNetworksToDpcDb(addList.toMutableList())
    }

    private fun undoPreCondition() {
        // If we had changed location mode, set it back to off
        if (preConditionApplied) {
            Logger.debug(
                tag,
                "undoPreCondition: Changing Location to off since we had changed it."
            )
            setLocationMode(
                context,
                CommonConstants.LocationMode.LOCATION_MODE_OFF.name
            )
            preConditionApplied = false
        }
    }

    /**
     * Checks for an active internet connection on the device, if not found, tries
     * to connect to previously connected wifi ssid. Removes unwanted wifiAPs once
     * a connection is available.
     *
     * @return true if device was able to find an internet connection or to connect
     * to the previously connected wifi, else a failure.
     */
    private suspend fun syncInternetConnection(
        removeList: List<WifiAp>, addList: List<WifiAp>,
        allWifiAps: List<WifiAp>, previousWifi: WifiNetwork2?
    ): Outcome<Boolean> {
        Logger.debug(tag, "syncInternetConnection:")

        // Trigger Scan
        if (previousWifi != null) {
            // The scan is started only when a previous network object was found, and before any
            // connectivity check.
            wifiApi.startScan()
        }

        // Already online through SIM data or Ethernet: the diff is applied and the previous
        // network is not reconnected.
        if (hasInternetConnection()) {
            // Remove unwanted wifiAPs
            syncWifiSsidList(removeList, addList)
            return Outcome.Success(true)
        }

        // A null previous network gives Success(false) without any connect attempt.
        Logger.debug(
            tag,
            "syncInternetConnection: Previous Wifi = $previousWifi"
        )

        // Connect to previous available network
        var result: Outcome<Boolean> = previousWifi?.let { wifiProcessor.connectWithWifiNetwork(it) } ?: Outcome.Success(false)

        // If wifi was already added by us dont do anything
        if (containsSsid(allWifiAps, previousWifi?.getRawSsid())) {
            // Even if the connect attempt above succeeded, an SSID found among the saved entries
            // falls through to the Failure below, and nothing is pruned.
            Logger.debug(
                tag, "syncInternetConnection: " +
                    "Previously connected wifi was added by Acme"
            )
        } else if (result.data == true) {
            // Remove unwanted wifiAPs
            syncWifiSsidList(removeList, addList)
            return Outcome.Success(true)
        }

        // Reached when the previous SSID was among the saved entries, or when connecting to it did
        // not return data true.
        return Outcome.Failure("Device was not able to connect with wifi passed in blueprints.")
    }

    /*
        Entry point for this module. The following steps should take place:

        1. Trigger wifi reconnect
        2. Set pre-conditions
        3. Before blueprint wifi sync:
            1. Fetch all Previously connected Wifi Information
            2. Find out which wifiAps are added & removed
        4. Start blueprints wifi sync:
            1. Add all configs from blueprint
            2. If already connected to a wifi in our list, remove unwanted ones
            3. If not, try connecting to any other network
            4. If not, use previous connected network
        5. Undo pre-conditions
    */
    @TargetApi(Build.VERSION_CODES.M)
    fun syncWifi(): Outcome<Boolean> {
        // runBlocking holds the calling thread until the async job on the background dispatcher
        // finishes, so syncWifi returns synchronously; a fresh scope is created per call.
        runBlocking {
            val scope = CoroutineScope(DispatcherAccess.dispatcherProvider.background())

            val connectWifiJob = scope.async<Outcome<Boolean>> {

                // Trigger wifi reconnect
                wifiApi.reconnect()

                // Apply Pre conditions for wifi sync, them being:
                // 1. Location permissions, 2. Set Location mode to high accuracy.
                setPreCondition()

                // The unquoted SSID is used both for the blueprint match and for findNetwork. When
                // it is null the lookup is skipped and previousWifiNetwork stays null.
                val previousConnectedWifi = WifiNetwork2.unquote(wifiApi.getCurrentSsid())
                val allWifiAps = wifiProcessor.getAllWifiAps()
                // Both lists come from the same snapshot of saved entries, taken before anything
                // is added or removed.
                val removeList = getWifiApsToBeRemoved(allWifiAps)
                val addList = getWifiApsToBeAdded(allWifiAps)
                val previousWifiNetwork = previousConnectedWifi?.let {
                    wifiApi.findNetwork(it)
                }
                // Blueprint entries not yet saved are added before any connect attempt, so
                // connectWithWifiNetwork can use them. A Failure ends the sync with its message,
                // and !! throws if that message is null.
                val addedResult = wifiProcessor.addWifiNetworks(addList.toMutableList())
                if (addedResult is Outcome.Failure<*>) return@async Outcome.Failure(addedResult.errorMessage!!)
                Logger.debug(
                    tag,
                    "syncWifi: previous Connected Wifi ssid : $previousConnectedWifi," +
                        " Wifi network: $previousWifiNetwork"
                )

                // With an empty blueprint, addList is empty and removeList holds every saved
                // entry, so the outcome rests only on finding some other connection.
                if (blueprintWifiApList.isEmpty()) {
                    return@async syncInternetConnection(
                        removeList, addList,
                        allWifiAps, previousWifiNetwork
                    )
                }

                // Already on a blueprint SSID: nothing needs connecting, so the diff is applied at
                // once.
                if (containsSsid(blueprintWifiApList, previousConnectedWifi)) {
                    Logger.debug(
                        tag,
                        "syncWifi: Since connectedWifi is present in blueprints, " +
                            "Removing unwanted wifiAPs"
                    )
                    syncWifiSsidList(removeList, addList)
                    return@async Outcome.Success(true)
                } else {
                    if (previousWifiNetwork != null) {
                        wifiApi.startScan()
                    }
                    val connectResult = wifiProcessor.connectWithWifiNetwork(blueprintWifiApList)
                    // Any Success counts here, whatever its data value, and is returned unchanged
                    // after the diff is applied.
                    if (connectResult is Outcome.Success<Boolean>) {
                        syncWifiSsidList(removeList, addList)
                        return@async connectResult
                    }
                    // Check for Data connection, remove unnecessary configs and connect
                    return@async syncInternetConnection(
                        removeList, addList,
                        allWifiAps, previousWifiNetwork
                    )
                }
            }

            return@runBlocking connectWifiJob.await()
        }.apply {
            // Undo pre-conditions as they are not necessary anymore
            undoPreCondition()

            // Scanning stops after location is restored; the following return this exits syncWifi
            // with the awaited outcome, whichever branch produced it.
            wifiApi.stopScan()

            return this
        }
    }
}
