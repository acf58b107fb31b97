/*
 * Gson model for one Wi-Fi network entry, with its identifier, SSID, password, security type,
 * hidden flag and EAP-related fields.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so any key missing from the JSON leaves that field
 * null rather than failing.
 */
data class WifiNetwork (
    @SerializedName("wifi_network_id")
    val wifiNetworkId: String? = null,

    @SerializedName("wifi_ssid")
    val wifiSsid: String? = null,

    @SerializedName("wifi_password")
    val wifiPassword: String? = null,

    @SerializedName("wifi_security_type")
    val wifiSecurityType: String? = null,

    @SerializedName("wifi_phase2_auth")
    val wifiPhase2Auth: String? = null,

    @SerializedName("hidden")
    val hidden: Boolean? = null,

    @SerializedName("wifi_eap_method")
    val wifiEapMethod: String? = null,

    @SerializedName("identity")
    val identity: String? = null,

    @SerializedName("anonymous_identity")
    val anonymousIdentity: String? = null,

    @SerializedName("domain")
    val domain: String? = null
)
