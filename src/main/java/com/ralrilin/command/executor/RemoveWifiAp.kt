package com.ralrilin.command.executor

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.google.gson.Gson
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.command.executor.base.WifiApExecutor

/**
 * Command to remove the list of wifi access points.
 */
internal class RemoveWifiAp(context: Context) : WifiApExecutor<String>(context, "RemoveWifiAp") {
    /**
     * Built on the first process call and kept for the life of this executor. Keys are SSIDs as
     * WifiConfiguration stores them, inside double quotes.
     */
    private lateinit var configuredWifiSsidMap: HashMap<String, WifiConfiguration> // Cache to increase speed of processing

    override fun parseItems(json: String): Array<String> {
        return Gson().fromJson(json, Array<String>::class.java)
    }

    override fun isInvalid(ssid: String?): Boolean {
        return TextUtils.isEmpty(ssid)
    }

    /**
     * Remove wifi access point from device.
     * @param ssid SSID of the wifi access point to be removed.
     * @return true if successfully removed access point, otherwise false.
     */
    override fun process(ssid: String): Boolean {
        // ssid has to store in string with " "
        if (!::configuredWifiSsidMap.isInitialized) {
            configuredWifiSsidMap = HashMap()
            val wifiManager: WifiManager? = getWifiManager()
            val configuredNetworkList = wifiManager?.configuredNetworks
            // With no WifiManager or no configured networks the map stays empty, so every SSID is
            // reported as not existing.
            if (!configuredNetworkList.isNullOrEmpty()) {
                for (config in configuredNetworkList) {
                    configuredWifiSsidMap[config.SSID] = config
                }
            }
        }

        // Wraps the SSID to match the stored keys, e.g. MyNet becomes "MyNet" with the quotes
        // included.
        val ssidInQuotes = "\"${ssid}\""
        var removeNetwork = false
        if (configuredWifiSsidMap.containsKey(ssidInQuotes)) {
            // ask the DPC to remove the network first
            removeNetwork = CommandUtils.getDpcInterface().removeWifiNetwork(context, ssid)
            // WifiManager is tried only when the DPC returns false.
            if (!removeNetwork) {
                // remove network from wifimanager
                removeNetwork = getWifiManager()!!.removeNetwork(
                        configuredWifiSsidMap[ssidInQuotes]!!.networkId)

                if (!removeNetwork) {
                    appendError(ssid)
                }
            }

            // network was successfully removed, clean DPC
            if (removeNetwork) {
                // The DPC is told only after one of the two removal paths succeeded.
                CommandUtils.getDpcInterface()
                        .onWifiNetworkRemoved(context, ssid)
            }
        } else {
            // An unknown SSID is recorded as an error and returns false.
            appendError("$ssid doesn't exist")
        }
        return removeNetwork
    }

    override fun getTag(): String {
        return "RemoveWifiAp"
    }
}
