/*
 * Writes a WPA2 pre-shared key with WPA_PSK key management into a WifiConfiguration. The fields
 * set are the same as in WpaSecurityType; only the name and the log tag differ.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiConfiguration
import android.text.TextUtils

import app.logging2.Logger
import com.ralrilin.elrarex.models.wifi_models.WifiAp

object Wpa2SecurityType : SecurityType("WPA2") {

    fun hasRequiredFields(wifiAp: WifiAp): Boolean {
        return !TextUtils.isEmpty(wifiAp.wifiSsid) &&
                !TextUtils.isEmpty(wifiAp.wifiPassword)

    }

    fun populateConfiguration(wifiConfiguration: WifiConfiguration, password: String?) {

        if (password != null) {
            // The quotes make Android read the value as an ASCII passphrase: secret becomes
            // "secret". A null password leaves the configuration unchanged.
            wifiConfiguration.preSharedKey = "\"$password\""
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        } else Logger.debug("WiFiSecurityType :: WPA2", "populateConfiguration: Error setting " +
                "WPA2 configuration. Reason: password is null.")

    }
}
