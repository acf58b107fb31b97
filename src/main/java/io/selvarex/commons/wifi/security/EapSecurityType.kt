/*
 * Handles the EAP security type in two separate steps. isWifiApValid picks an EAP method object by
 * the AP's wifiEapMethod string and defers to that object's check. populateConfiguration attaches
 * an already built enterprise config to a WifiConfiguration and sets the EAP key-management flags.
 * WifiConfigurationBuilder calls populateConfiguration when its security-type string matches this
 * object's name.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import app.logging2.Logger
import com.ralrilin.elrarex.models.wifi_models.WifiAp

object EapSecurityType : SecurityType("EAP") {
    fun isWifiApValid(wifiAp: WifiAp): Boolean {
        // Seven method names are recognised. A null or unlisted method logs and returns false.
        return when (wifiAp.wifiEapMethod) {
            PeapEapMethod.name -> PeapEapMethod.isWifiApValid(wifiAp)
            TlsEapMethod.name -> TlsEapMethod.isWifiApValid(wifiAp)
            TtlsEapMethod.name -> TtlsEapMethod.isWifiApValid(wifiAp)
            PwdEapMethod.name -> PwdEapMethod.isWifiApValid(wifiAp)
            SimEapMethod.name -> SimEapMethod.isWifiApValid(wifiAp)
            AkaEapMethod.name -> AkaEapMethod.isWifiApValid(wifiAp)
            AkaPrimeEapMethod.name -> AkaPrimeEapMethod.isWifiApValid(wifiAp)
            else -> {
                Logger.debug(
                    "WiFiSecurityType :: $name",
                    "isWiFiApValid: No validation logic present for validating Wifi AP for eap method: ${wifiAp.wifiEapMethod}"
                )
                false
            }
        }
    }

    fun populateConfiguration(
        wifiConfiguration: WifiConfiguration,
        wifiEnterpriseConfig: WifiEnterpriseConfig?
    ) {
        // A null config is only logged. The flags below are still set, so the network is marked as
        // EAP even though no enterprise config came with this call.
        if (wifiEnterpriseConfig != null) {
            wifiConfiguration.enterpriseConfig = wifiEnterpriseConfig
        } else {
            Logger.debug(
                "WiFiSecurityType :: $name",
                "populateConfiguration: Error setting EAP configuration. Reason: wifiEnterpriseConfig is null."
            )
        }

        Logger.debug(
            "WiFiSecurityType :: $name",
            "populateConfiguration: Setting eap flags..."
        )
        // allowedKeyManagement is a BitSet, so these calls add both WPA_EAP and IEEE8021X without
        // clearing bits already set.
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP)
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X)
    }
}
