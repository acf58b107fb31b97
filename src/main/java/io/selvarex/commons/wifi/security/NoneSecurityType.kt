/*
 * Validates an open network by requiring a non-empty SSID, so null or "" fails. It configures the
 * network by adding the NONE key-management bit.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiConfiguration
import android.text.TextUtils
import com.ralrilin.elrarex.models.wifi_models.WifiAp

object NoneSecurityType : SecurityType("NONE") {
    fun isWifiApValid(wifiAp: WifiAp): Boolean {
        return !TextUtils.isEmpty(wifiAp.wifiSsid)
    }

    fun populateConfiguration(wifiConfiguration: WifiConfiguration) {
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
    }
}
