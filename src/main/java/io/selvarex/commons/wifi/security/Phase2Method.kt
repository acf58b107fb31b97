/*
 * Sealed contract for phase 2 methods: a validity check and a config builder, both given one
 * access point.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig
import com.ralrilin.elrarex.models.wifi_models.WifiAp

@Suppress("deprecation")
sealed class Phase2Method(val name: String) {

    abstract fun isWifiApValid(wifiAp: WifiAp): Boolean

    abstract fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig
}
