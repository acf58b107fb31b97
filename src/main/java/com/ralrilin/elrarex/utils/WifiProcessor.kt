/*
 * Keeps Wi-Fi access points in step between the device's saved networks, reached through
 * WifiController, and a local table behind WifiApDao. Adding works device first: addWifiNetworks
 * saves each network and can undo its own additions. Only when it succeeds does
 * addWifiNetworksToDpcDb insert the entries into the table. Connecting tries networks one by one
 * through WifiConnector, and any failed network the table does not hold is forgotten from the
 * device. getWifiNetwork builds every WifiNetwork2 used here, and removal clears both the device
 * list and the table.
 */
package com.ralrilin.elrarex.utils

import android.text.TextUtils
import android.util.Log
import app.logging2.Logger
import com.ralrilin.blueprint.dao.WifiApDao
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import com.ralrilin.wifi.WifiController
import io.selvarex.commons.wifi.WifiNetwork2

class WifiProcessor(private  val wifiApi: WifiController,
                         private val wifiApDao: WifiApDao,
                         private val wifiConnector: WifiConnector
) {

    private val TAG = "WifiProcessor"

    /**
     * Returns Failure with the message from addWifiNetworks and inserts nothing. Otherwise it
     * returns Success(true) after inserting every entry of the given list.
     */
    fun addWifiNetworksToDpcDb(wifiApListToBeAdded: MutableList<WifiAp>): Outcome<Boolean> {
        return when(val addition = addWifiNetworks(wifiApListToBeAdded)) {
            is Outcome.Failure -> {
                Log.d(TAG, "addWifiNetworksInDpcDb: Addition of wifi in Device List failed: " +
                        addition.errorMessage!!)
                //nothing to roll back as addWifiNetworks will handle it
                Outcome.Failure(addition.errorMessage!!)
            }

            is Outcome.Success -> {
                Log.d(TAG, "addWifiNetworksInDpcDb: list of wifi Ssid added in device list:" +
                        " ${addition.data}" +
                        ", ssid adding to db: $wifiApListToBeAdded"
                )
                for (wifiAp in wifiApListToBeAdded) {
                    wifiApDao.insert(wifiAp)
                }
                Outcome.Success(true)
            }
        }
    }


    /**
     * Walks the list in order and skips entries with an empty SSID. A network the device already
     * knows is not saved again but is still appended to the result. With rollback on, the first
     * failed save forgets every network appended so far in this call and returns Failure; for
     * example, A saved and then C failing leaves A forgotten and a message naming C. With rollback
     * off, a failed save is appended like a success.
     */
    fun addWifiNetworks(wifiApListToBeAdded: MutableList<WifiAp>,
                                rollbackIfAnyNetworkCouldNotBeAdded: Boolean = true
    ): Outcome<List<WifiNetwork2>> {
        val networksAddedInDeviceList = arrayListOf<WifiNetwork2>()
        for (wifiAp in wifiApListToBeAdded) {
            val nonNullWifiNetwork = getWifiNetwork(wifiAp) ?: continue

            val isWifiNetworkAlreadyPresentInDevice = wifiApi
                .findNetwork(wifiAp.wifiSsid) != null
            Logger.debug(TAG, "addWifiNetworkInAndroidWifiDB: " +
                    "is wifi network(${wifiAp.wifiSsid}) already present: $isWifiNetworkAlreadyPresentInDevice")

            if (!isWifiNetworkAlreadyPresentInDevice) {
                val isAdded = wifiApi.saveNetwork(
                    nonNullWifiNetwork
                )
                if (rollbackIfAnyNetworkCouldNotBeAdded && !isAdded) {
                    Logger.debug(TAG, "addWifiNetworkInAndroidWifiDB: " +
                            "Not able to add Wifi: ${nonNullWifiNetwork.getRawSsid()}," +
                            " removing added SSIDs $networksAddedInDeviceList")

                    val errorMessage = "Device was not able to add wifi ${nonNullWifiNetwork.getRawSsid()}" +
                            " which was passed in blueprints."
                    networksAddedInDeviceList.forEach { addedWifiNetwork ->
                        wifiApi.forgetNetworkBySsid(addedWifiNetwork.getRawSsid())
                    }

                    return Outcome.Failure(errorMessage)
                }
            }

            networksAddedInDeviceList.add(nonNullWifiNetwork)
        }
        return Outcome.Success(networksAddedInDeviceList)
    }

    /**
     * Always returns Success; the boolean inside tells whether WifiConnector connected.
     */
    suspend fun connectWithWifiNetwork(network: WifiNetwork2): Outcome<Boolean> {
        val connected = wifiConnector.connectWifiNetwork(network)
        return Outcome.Success(connected)
    }

    /**
     * Stops at the first network that connects. A failed network is forgotten from the device only
     * when the table has no row for its SSID, so networks stored in the table stay saved. An empty
     * list, or one where nothing connects, returns Failure.
     */
    suspend fun connectWithWifiNetwork(wifiApList: List<WifiAp>): Outcome<Boolean> {
        for (wifiAp in wifiApList) {
            val network: WifiNetwork2 = getWifiNetwork(wifiAp) ?: continue

            // Always try to connect, whether or not the network was already added.
            // If we are not able to connect with this network and it is not stored
            // in the DB, remove it from the device.
            val isNetworkConnected = wifiConnector.connectWifiNetwork(network)
            if (isNetworkConnected)
                return Outcome.Success(true)
            else {
                if (wifiApDao.getWifiAp(network.getRawSsid()) == null) {
                    Logger.debug(TAG, "connectWithWifiNetwork: Remove wifi $network since we were not able to connect with it")
                    wifiApi.forgetNetworkBySsid(network.getRawSsid())
                }
            }
        }

        return Outcome.Failure("Device was not able to connect with wifi passed in blueprints.")
    }

    fun getAllWifiAps(): List<WifiAp> = wifiApDao.getAllWifiAps()

    /**
     * Returns null for a null or empty SSID. Otherwise it returns the built network even when
     * isHidden() is null, a case that is only logged.
     */
    fun getWifiNetwork(wifiAp: WifiAp): WifiNetwork2? {
        if (TextUtils.isEmpty(wifiAp.wifiSsid)) {
            Logger.debug(TAG, "getWifiNetwork: WiFi AP is null or empty")
            return null
        }

        //Always skip the wifi validation.
        val builder = WifiNetwork2.WifiNetworkBuilder(wifiAp)
        builder.skipValidation()
        val network = builder.build()

        if (network.isHidden() == null) {
            Logger.error(TAG, "getWifiNetwork: hidden null for " +
                    "${network.getRawSsid()}, assuming false")
        }

        return network
    }

    /**
     * For each entry, forgets the SSID on the device and then deletes the row, without checking
     * whether either step succeeded.
     */
    fun removeWifiNetworks(wifiApListToBeRemoved: MutableList<WifiAp>) {
        for(wifiAp in wifiApListToBeRemoved) {
            val wifiSsid = wifiAp.wifiSsid
            Logger.debug(TAG, "removeWifiSSIDs: removing wifi ssid from device list: $wifiSsid")
            wifiApi.forgetNetworkBySsid(wifiSsid)
            Logger.debug(TAG, "removeWifiSSIDs: removing wifi from DB: $wifiAp")
            wifiApDao.delete(wifiAp)
        }
    }
}
