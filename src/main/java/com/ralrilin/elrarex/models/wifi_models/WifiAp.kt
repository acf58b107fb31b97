/*
 * Describes one Wi-Fi access point, with its SSID, password, security type and EAP settings, which
 * Gson reads from and writes to JSON.
 */
package com.ralrilin.elrarex.models.wifi_models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WifiAp(

        @Expose
        @SerializedName(value = "wifiSsid", alternate = ["wifi_ssid"])
        var wifiSsid: String = "",

        @Expose
        @SerializedName(value = "wifiPassword", alternate = ["wifi_password"])
        var wifiPassword: String? = null,

        @Expose
        @SerializedName(value = "wifiSecurityType", alternate = ["wifi_security_type"])
        var wifiSecurityType: String? = null,

        @Expose
        @SerializedName(value = "wifiPhase2Auth", alternate = ["wifi_phase_2_auth"])
        var wifiPhase2Auth: String? = null,

        @Expose
        @SerializedName(value = "wifiEapMethod", alternate = ["wifi_eap_method"])
        var wifiEapMethod: String? = null,

        @Expose
        @SerializedName(value = "identity")
        var identity: String? = null,

        @Expose
        @SerializedName(value = "anonymousIdentity", alternate = ["anonymous_identity"])
        var anonymousIdentity: String? = null,

        @Expose
        @SerializedName(value = "domain")
        var domain: String? = null,

        @Expose
        @SerializedName(value = "hidden")
        var hidden: Boolean? = null,

        @Expose
        @SerializedName(value = "signalStrength")
        var signalStrength: Int? = 0
)
