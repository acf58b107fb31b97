/*
 * Sealed contract for EAP methods: each one checks an access point and builds its enterprise
 * config. The companion offers a shared builder that TtlsEapMethod falls back on for phase 2 names
 * it does not list.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig

import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.wifi.builder.WifiEnterpriseConfigBuilder

@Suppress("deprecation")
sealed class EapMethod(val name: String) {

    abstract fun isWifiApValid(wifiAp: WifiAp): Boolean

    abstract fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig

    companion object {

        // Builds a config from every enterprise field of the access point.
        fun buildDefaultConfig(wifiAp: WifiAp): WifiEnterpriseConfig {

            // Each call makes a new builder, so no settings carry over between access points. The
            // apply block runs every setter before build.
            return WifiEnterpriseConfigBuilder().apply {
                setEapMethod(wifiAp.wifiEapMethod)
                setPhase2Method(wifiAp.wifiPhase2Auth)
                setPassword(wifiAp.wifiPassword)
                setIdentity(wifiAp.identity)
                setAnonymousIdentity(wifiAp.anonymousIdentity)
                setDomainSuffixMatch(wifiAp.domain)
            }.build()
        }
    }

}
