package io.selvarex.commons.wifi.builder

import io.selvarex.commons.wifi.WifiNetwork2

/**
 * Each with* call returns this so setters can be chained; flush runs the parent build and drops
 * its result.
 */
class WifiApBuilder : WifiNetwork2.WifiNetworkBuilder() {

    fun withNetwork(wifiNetwork: WifiNetwork2): WifiApBuilder {
        setWifiNetwork(wifiNetwork)
        return this
    }

    fun flush() {
        super.build()
    }

    fun withHidden(isHidden: Boolean): WifiApBuilder {
        wifiNetwork.wifiAp.isHidden = isHidden
        return this
    }

    fun withPassword(password: String): WifiApBuilder {
        wifiNetwork.wifiAp.setWifiPassword(password)
        return this
    }

    fun withSecurityType(securityType: String): WifiApBuilder {
        wifiNetwork.wifiAp.setWifiSecurityType(securityType)
        return this
    }

    fun withSsid(ssid: String): WifiApBuilder {
        wifiNetwork.wifiAp.setWifiSsid(ssid)
        return this
    }
}
