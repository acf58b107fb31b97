package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig

import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.builder.WifiEnterpriseConfigBuilder

/**
 * Only TtlsEapMethod compares this object's name with wifiPhase2Auth. Unlike the default config,
 * the domain suffix match is left out.
 */
object PapPhase2Method : Phase2Method("PAP") {

    /**
     * Accepts every access point. No field is checked.
     */
    override fun isWifiApValid(wifiAp: WifiAp): Boolean {
        return true
    }

    override fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig {
        return WifiEnterpriseConfigBuilder().apply {
            setEapMethod(wifiAp.wifiEapMethod)
            setPhase2Method(wifiAp.wifiPhase2Auth)
            setPassword(wifiAp.wifiPassword)
            setIdentity(wifiAp.identity)
            setAnonymousIdentity(wifiAp.anonymousIdentity)
        }.build()
    }
}
