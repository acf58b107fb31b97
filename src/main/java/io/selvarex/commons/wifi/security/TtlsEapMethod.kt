/*
 * Routes TTLS validation and config building to a phase 2 object, chosen by matching
 * wifiAp.wifiPhase2Auth against each object's name. Both methods test the same five names in the
 * same order, and the first match wins. The match is exact string equality, so a value that
 * differs in case, a null value, or SIM (which is not listed) all reach the else branch.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiEnterpriseConfig

import app.logging2.Logger
import com.ralrilin.elrarex.models.wifi_models.WifiAp

object TtlsEapMethod : EapMethod("TTLS") {

    override fun isWifiApValid(wifiAp: WifiAp): Boolean {
        // Example: "PAP" equals PapPhase2Method.name, so PapPhase2Method.isWifiApValid decides,
        // which returns true. "pap" matches nothing, is logged, and yields false.
        return when (wifiAp.wifiPhase2Auth) {
            NonePhase2Method.name -> NonePhase2Method.isWifiApValid(wifiAp)
            PapPhase2Method.name -> PapPhase2Method.isWifiApValid(wifiAp)
            MschapPhase2Method.name -> MschapPhase2Method.isWifiApValid(wifiAp)
            Mschapv2Phase2Method.name -> Mschapv2Phase2Method.isWifiApValid(wifiAp)
            GtcPhase2Method.name -> GtcPhase2Method.isWifiApValid(wifiAp)
            else -> false.also {
                Logger.debug(
                    "WiFiEapMethod :: TTLS", "isWiFiApValid: No logic present for validating Wifi" +
                            " AP for phase2auth: ${wifiAp.wifiPhase2Auth}"
                )
            }
        }
    }

    override fun buildEnterpriseConfig(wifiAp: WifiAp): WifiEnterpriseConfig {
        // Unlike isWifiApValid, an unknown phase 2 name is not rejected. It falls back to the default
        // config, which copies every enterprise field.
        return when (wifiAp.wifiPhase2Auth) {
            // A null wifiPhase2Auth matches none of these non-null names and takes the fallback
            // below, with "null" shown in the log.
            NonePhase2Method.name -> NonePhase2Method.buildEnterpriseConfig(wifiAp)
            PapPhase2Method.name -> PapPhase2Method.buildEnterpriseConfig(wifiAp)
            MschapPhase2Method.name -> MschapPhase2Method.buildEnterpriseConfig(wifiAp)
            Mschapv2Phase2Method.name -> Mschapv2Phase2Method.buildEnterpriseConfig(wifiAp)
            GtcPhase2Method.name -> GtcPhase2Method.buildEnterpriseConfig(wifiAp)
            else -> {
                Logger.debug(
                    "WiFiEapMethod :: TTLS", "getWiFiEnterpriseConfig: No logic" +
                            " present for setting config for phase2auth: ${wifiAp.wifiPhase2Auth}"
                )
                Logger.debug(
                    "WiFiEapMethod :: TTLS", "getWiFiEnterpriseConfig: " +
                            "Falling back to default config"
                )
                // The default config also sets the domain suffix match, which the PAP branch
                // leaves out.
                EapMethod.buildDefaultConfig(wifiAp)
            }
        }
    }
}
