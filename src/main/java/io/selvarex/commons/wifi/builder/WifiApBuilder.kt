/*
 * Assembles a WifiAp step by step in the single wifiAp instance: fromWifiNetwork copies fields
 * from a WifiNetwork2, and the setters overwrite one field each. Every call returns the builder,
 * so calls chain, and when two calls set the same field the later call wins.
 */
package io.selvarex.commons.wifi.builder

import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.WifiNetwork2

class WifiApBuilder {

    val wifiAp = WifiAp()

    /**
     * Copies only the values that are present. A missing SSID, or a null password, EAP method,
     * phase-2 method, identity or anonymous identity, keeps whatever wifiAp already holds, but
     * hidden is always overwritten.
     */
    fun fromWifiNetwork(wiFiNetwork: WifiNetwork2): WifiApBuilder {
        if (wiFiNetwork.hasSsid()) {
            wifiAp.wifiSsid = wiFiNetwork.getRawSsid()
        }
        if (wiFiNetwork.getPassword() != null) {
            wifiAp.wifiPassword = wiFiNetwork.getPassword()
        }
        if (wiFiNetwork.getEapMethod() != null) {
            wifiAp.wifiEapMethod = wiFiNetwork.getEapMethod()
        }
        if (wiFiNetwork.getPhase2Auth() != null) {
            wifiAp.wifiPhase2Auth = wiFiNetwork.getPhase2Auth()
        }
        if (wiFiNetwork.getIdentity() != null) {
            wifiAp.identity = wiFiNetwork.getIdentity()
        }
        if (wiFiNetwork.getAnonymousIdentity() != null) {
            wifiAp.anonymousIdentity = wiFiNetwork.getAnonymousIdentity()
        }
        wifiAp.hidden = wiFiNetwork.isHidden()

        return this
    }

    fun setHidden(hidden: Boolean): WifiApBuilder {
        wifiAp.hidden = hidden
        return this
    }

    fun setPassword(password: String): WifiApBuilder {
        wifiAp.wifiPassword = password
        return this
    }

    fun setSecurityType(securityType: String): WifiApBuilder {
        wifiAp.wifiSecurityType = securityType
        return this
    }

    fun setSsid(ssid: String): WifiApBuilder {
        wifiAp.wifiSsid = ssid
        return this
    }

    /**
     * Returns the held instance itself rather than a copy, so setters called after build still
     * change the returned object.
     */
    fun build(): WifiAp {
        return wifiAp
    }
}
