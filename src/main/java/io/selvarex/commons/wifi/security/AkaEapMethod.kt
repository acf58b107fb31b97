/*
 * Accepts every WifiAp without checking a field. Its enterprise config sets only the EAP method,
 * taken from this object's name, and ignores the AP's identity, password and phase-2 fields.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.builder.WifiEnterpriseConfigBuilder

object AkaEapMethod : EapMethod("AKA") {
    override fun isWifiApValid(wifiAp: WifiAp): Boolean {
        return true
    }

    override fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig {
        return WifiEnterpriseConfigBuilder()
            .setEapMethod(this.name)
            .build()
    }
}
