/*
 * Fills one platform WifiConfiguration through chained calls. setHidden and setSsid set plain
 * fields. populateSecurityConfiguration picks the security-type object whose name matches the
 * given string and lets it write key-management flags and credentials into the same configuration.
 * Each method returns the builder, and build returns the configuration held in the field, so the
 * result reflects every call made on this builder.
 */
package io.selvarex.commons.wifi.builder

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import app.logging2.Logger
import io.selvarex.commons.wifi.security.EapSecurityType
import io.selvarex.commons.wifi.security.NoneSecurityType
import io.selvarex.commons.wifi.security.Wpa2SecurityType
import io.selvarex.commons.wifi.security.WepSecurityType
import io.selvarex.commons.wifi.security.WpaSecurityType

class WifiConfigurationBuilder {
    private val wifiConfiguration: WifiConfiguration = WifiConfiguration()

    /*********************************************/
    /********* Set Non-security Details **********/
    /*********************************************/
    fun setHidden(hidden: Boolean?): WifiConfigurationBuilder {
        // A null flag leaves hiddenSSID as it was.
        if (hidden != null) {
            wifiConfiguration.hiddenSSID = hidden
        }
        return this
    }

    /**
     * For example, an ssid of home is stored as "home", with the quote characters included in the
     * string.
     */
    fun setSsid(ssid: String?): WifiConfigurationBuilder {
        // SSID in 'Wifi Configuration' should be in double quotes.
        wifiConfiguration.SSID = "\"$ssid\""
        return this
    }

    fun populateSecurityConfiguration(
        securityType: String?,
        wifiPassword: String?,
        wifiEnterpriseConfig: WifiEnterpriseConfig?,
    ): WifiConfigurationBuilder {
        // A null type is only logged, and no key-management flag is set.
        if (securityType == null) {
            Logger.debug(TAG, "Security Type is null.")
        } else {
            Logger.debug(
                TAG,
                "populateSecurityBasedConfiguration: Populating security based configuration for security type: $securityType"
            )
            // The password goes only to the WEP, WPA and WPA2 branches, and the enterprise config
            // goes only to EAP. Any other string, including a type name with no branch here, is
            // logged and leaves the configuration unchanged.
            when (securityType) {
                NoneSecurityType.name -> NoneSecurityType.populateConfiguration(wifiConfiguration)
                WepSecurityType.name -> WepSecurityType.populateConfiguration(
                    wifiConfiguration,
                    wifiPassword
                )
                WpaSecurityType.name -> WpaSecurityType.populateConfiguration(wifiConfiguration, wifiPassword)
                Wpa2SecurityType.name -> Wpa2SecurityType.populateConfiguration(
                    wifiConfiguration,
                    wifiPassword
                )
                EapSecurityType.name -> EapSecurityType.populateConfiguration(
                    wifiConfiguration,
                    wifiEnterpriseConfig
                )
                else -> Logger.debug(
                    TAG,
                    "Logic for setting security type '$securityType' configuration not present."
                )
            }
        }

        return this
    }

    /**
     * Returns the [WifiConfiguration] populated by this builder.
     */
    fun build(): WifiConfiguration {
        return wifiConfiguration
    }

    companion object {
        private const val TAG = "WiFiConfigurationBuilder"
    }
}
