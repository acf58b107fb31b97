/*
 * Accepts every WifiAp. It builds an enterprise config with the EAP method from this object's name
 * plus the AP's password and identity, and sets neither an anonymous identity nor a phase-2
 * method.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.builder.WifiEnterpriseConfigBuilder

object PwdEapMethod : EapMethod("PWD") {
    override fun isWifiApValid(wifiAp: WifiAp): Boolean {
        return true
    }

    override fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig {
        return WifiEnterpriseConfigBuilder()
            .setEapMethod(this.name)
            .setPassword(wifiAp.wifiPassword)
            .setIdentity(wifiAp.identity)
            .build()
    }
}
