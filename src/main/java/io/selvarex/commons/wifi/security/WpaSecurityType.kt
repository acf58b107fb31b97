/*
 * Writes a WPA pre-shared key into a WifiConfiguration and sets WPA_PSK key management. A null
 * password is only logged.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiConfiguration
import android.text.TextUtils

import app.logging2.Logger
import com.ralrilin.elrarex.models.wifi_models.WifiAp

object WpaSecurityType : SecurityType("WPA") {

    fun hasRequiredFields(wifiAp: WifiAp): Boolean {
        // Both the SSID and the password must be non-null and non-empty. populateConfiguration
        // itself checks only for null, so an empty password would still be written.
        return !TextUtils.isEmpty(wifiAp.wifiSsid) &&
                !TextUtils.isEmpty(wifiAp.wifiPassword)

    }

    fun populateConfiguration(wifiConfiguration: WifiConfiguration, password: String?) {

        if (password != null) {
            wifiConfiguration.preSharedKey = "\"$password\""
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        } else Logger.debug("WiFiSecurityType :: WPA", "populateConfiguration: Error setting " +
                "WPA configuration. Reason: password is null.")

    }
}
