/*
 * Groups an Ethernet auth mode, two certificate aliases and an EAP identity.
 */
package com.ralrilin.elrarex.models.wifi_models

/**
 * All four fields are required and non-null.
 */
data class EthernetCertificateInfo(
        var ethernetAuthMode:String,
        var ethernetCACertAlias:String,
        var ethernetClientCertAlias:String,
        var ethernetEapIdentity:String
)
