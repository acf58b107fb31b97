/*
 * Accepts every WifiAp. It builds an enterprise config from the AP's EAP method, phase-2,
 * password, identity and anonymous identity. PeapEapMethod's phase-2 dispatch has no branch for
 * this object, so it is not reached through PEAP.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.builder.WifiEnterpriseConfigBuilder

object MschapPhase2Method : Phase2Method("MSCHAP") {
    override fun isWifiApValid(wifiAp: WifiAp): Boolean {
        return true;
    }

    override fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig {
        return WifiEnterpriseConfigBuilder()
            .setEapMethod(wifiAp.wifiEapMethod)
            .setPhase2Method(wifiAp.wifiPhase2Auth)
            .setPassword(wifiAp.wifiPassword)
            .setIdentity(wifiAp.identity)
            .setAnonymousIdentity(wifiAp.anonymousIdentity)
            .build()
    }
}
