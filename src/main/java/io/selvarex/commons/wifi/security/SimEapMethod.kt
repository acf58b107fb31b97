/*
 * SIM EAP method that accepts every access point and builds a config that sets only the method.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig

import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.builder.WifiEnterpriseConfigBuilder

@Suppress("deprecation")
object SimEapMethod : EapMethod("SIM") {

    override fun isWifiApValid(wifiAp: WifiAp): Boolean {
        return true
    }

    override fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig {
        return WifiEnterpriseConfigBuilder().apply {
            // Uses this object's own name, not wifiAp.wifiEapMethod, so the config always says
            // SIM.
            setEapMethod(name)
        }.build()
    }
}
