/*
 * Holds a blueprint's Ethernet authentication settings as Gson maps them to and from JSON; every
 * field is a nullable string that stays null when its key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EthernetSettings(
    @SerializedName(value = "ethernet_auth_mode", alternate = ["ethernetAuthMode", "auth_mode"])
    @Expose
    var ethernet_auth_mode: String? = null,

    @SerializedName(value = "ethernet_ca_cert_alias", alternate = ["ethernetCaCertAlias", "ca_cert_alias"])
    @Expose
    var ethernet_ca_cert_alias: String? = null,

    @SerializedName(value = "ethernet_client_cert_alias", alternate = ["ethernetClientCertAlias", "client_cert_alias"])
    @Expose
    var ethernet_client_cert_alias: String? = null,

    @SerializedName(value = "ethernet_eap_identity", alternate = ["ethernetEapIdentity", "eap_identity"])
    @Expose
    var ethernet_eap_identity: String? = null
)
