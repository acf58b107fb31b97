/*
 * Writes WEP settings into a WifiConfiguration that the caller passes in. hasRequiredFields is
 * separate, and populateConfiguration does not call it. populateConfiguration only guards against
 * a null password.
 */
package io.selvarex.commons.wifi.security

import android.net.wifi.WifiConfiguration
import android.text.TextUtils

import app.logging2.Logger
import com.ralrilin.elrarex.models.wifi_models.WifiAp

object WepSecurityType : SecurityType("WEP") {

    fun hasRequiredFields(wifiAp: WifiAp): Boolean {
        // TextUtils.isEmpty is true for null or length zero, so the SSID and the password must
        // both be non-empty.
        return !TextUtils.isEmpty(wifiAp.wifiSsid) &&
                !TextUtils.isEmpty(wifiAp.wifiPassword)

    }

    fun populateConfiguration(wifiConfiguration: WifiConfiguration, password: String?) {

        // On null, the configuration is left untouched and only a debug log records it; the caller
        // gets no error.
        if (password != null) {
            // The quotes mark the key as ASCII text for Android rather than hex: abc becomes
            // "abc". An empty password still gets here and is stored as two quotes.
            wifiConfiguration.wepKeys[0] = "\"$password\""
            // BitSet.set only adds bits, so any bits already set on the passed configuration stay
            // in place.
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
        } else Logger.debug("WiFiSecurityType :: WEP", "populateConfiguration: Error setting " +
                "WEP configuration. Reason: password is null.")

    }
}
