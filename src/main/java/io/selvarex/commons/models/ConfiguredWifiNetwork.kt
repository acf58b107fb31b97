/*
 * Gson model of one saved Wi-Fi network, holding its SSID, security, EAP settings, identities,
 * domain and hidden flag.
 */
package io.selvarex.commons.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ConfiguredWifiNetwork(
        @Expose
        @SerializedName("wifiSsid")
        val wifiSsid: String,
        @Expose
        @SerializedName("wifiSecurityType")
        val wifiSecurityType: String,
        @Expose
        @SerializedName("wifiPhase2Auth")
        val wifiPhase2Auth: String,
        @Expose
        @SerializedName("wifiEapMethod")
        val wifiEapMethod: String,
        @Expose
        @SerializedName("identity")
        val identity: String,
        @Expose
        @SerializedName("anonymousIdentity")
        val anonymousIdentity: String,
        @Expose
        @SerializedName("domain")
        val domain: String,
        @Expose
        @SerializedName("hidden")
        val hidden: Boolean
)
