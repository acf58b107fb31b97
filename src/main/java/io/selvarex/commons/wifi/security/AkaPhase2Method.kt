/*
 * Accepts every WifiAp. It builds an enterprise config from the AP's own EAP method and phase-2
 * strings plus its anonymous identity, and sets no identity or password. Method strings outside
 * WifiEnterpriseConfigBuilder's lists become NONE.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.builder.WifiEnterpriseConfigBuilder

object AkaPhase2Method : Phase2Method("AKA") {
    override fun isWifiApValid(wifiAp: WifiAp): Boolean {
        return true
    }

    override fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig {
        return WifiEnterpriseConfigBuilder()
            .setEapMethod(wifiAp.wifiEapMethod)
            .setPhase2Method(wifiAp.wifiPhase2Auth)
            .setAnonymousIdentity(wifiAp.anonymousIdentity)
            .build()
    }
}
