/*
 * Phase 2 object named SIM that accepts every access point.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig

import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.builder.WifiEnterpriseConfigBuilder

@Suppress("deprecation")
object SimPhase2Method : Phase2Method("SIM") {

    override fun isWifiApValid(wifiAp: WifiAp): Boolean {
        return true
    }

    override fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig {
        return WifiEnterpriseConfigBuilder().apply {
            setEapMethod(wifiAp.wifiEapMethod)
            setPhase2Method(wifiAp.wifiPhase2Auth)
            // Its config copies only the EAP method, phase 2 name and anonymous identity. No
            // password, identity or domain is set, unlike buildDefaultConfig.
            setAnonymousIdentity(wifiAp.anonymousIdentity)
        }.build()
    }
}
