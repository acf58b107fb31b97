/*
 * Accepts every WifiAp. It builds an enterprise config with the AP's password, identity and
 * anonymous identity. The phase-2 string is read from the AP rather than fixed, so whatever the AP
 * holds is mapped by WifiEnterpriseConfigBuilder.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.builder.WifiEnterpriseConfigBuilder

object NonePhase2Method : Phase2Method("NONE") {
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
