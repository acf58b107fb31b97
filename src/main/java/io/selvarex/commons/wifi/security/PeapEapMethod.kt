/*
 * Routes PEAP handling to one of six phase-2 method objects, chosen by the AP's wifiPhase2Auth
 * string, both for validation and for building the enterprise config. Both methods must be changed
 * together when a phase-2 method is added.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig
import app.logging2.Logger
import com.ralrilin.elrarex.models.wifi_models.WifiAp

object PeapEapMethod : EapMethod("PEAP") {
    override fun isWifiApValid(wifiAp: WifiAp): Boolean {
        // The result is decided by the chosen phase-2 object. A null phase-2 value, or any string
        // matching none of the six names, logs and yields false.
        return when (wifiAp.wifiPhase2Auth) {
            NonePhase2Method.name -> NonePhase2Method.isWifiApValid(wifiAp)
            Mschapv2Phase2Method.name -> Mschapv2Phase2Method.isWifiApValid(wifiAp)
            GtcPhase2Method.name -> GtcPhase2Method.isWifiApValid(wifiAp)
            SimPhase2Method.name -> SimPhase2Method.isWifiApValid(wifiAp)
            AkaPhase2Method.name -> AkaPhase2Method.isWifiApValid(wifiAp)
            AkaPrimePhase2Method.name -> AkaPrimePhase2Method.isWifiApValid(wifiAp)
            else -> {
                Logger.debug(
                    "WiFiEapMethod :: $name",
                    "isWiFiApValid: No logic present for validating Wifi AP for phase2auth: ${wifiAp.wifiPhase2Auth}"
                )
                false
            }
        }
    }

    override fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig {
        // Uses the same phase-2 list as validation. Here an unlisted value does not fail; it falls
        // back to the default enterprise config from EapMethod.buildDefaultConfig.
        return when (wifiAp.wifiPhase2Auth) {
            // Each branch delegates the whole build. The chosen phase-2 object also reads the EAP
            // method from the AP, so PEAP itself is set only if the AP's wifiEapMethod says so.
            NonePhase2Method.name -> NonePhase2Method.buildEnterpriseConfig(wifiAp)
            Mschapv2Phase2Method.name -> Mschapv2Phase2Method.buildEnterpriseConfig(wifiAp)
            GtcPhase2Method.name -> GtcPhase2Method.buildEnterpriseConfig(wifiAp)
            SimPhase2Method.name -> SimPhase2Method.buildEnterpriseConfig(wifiAp)
            AkaPhase2Method.name -> AkaPhase2Method.buildEnterpriseConfig(wifiAp)
            AkaPrimePhase2Method.name -> AkaPrimePhase2Method.buildEnterpriseConfig(wifiAp)
            else -> {
                Logger.debug(
                    "WiFiEapMethod :: $name",
                    "getWiFiEnterpriseConfig: No logic present for setting config for phase2auth: ${wifiAp.wifiPhase2Auth}"
                )
                Logger.debug(
                    "WiFiEapMethod :: $name",
                    "getWiFiEnterpriseConfig: Falling back to default config"
                )
                // Both debug lines are written before the fallback, so the log records the
                // unmatched value even though the caller still gets a config.
                EapMethod.buildDefaultConfig(wifiAp)
            }
        }
    }
}
