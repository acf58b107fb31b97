/*
 * Describes one interface's IP settings: a DHCP flag, a static address, a gateway, a subnet mask
 * and two DNS servers.
 */
package com.ralrilin.elrarex.models.wifi_models

/**
 * Every field has a default, so StaticIpInfo() is valid; networkDhcpState starts as false rather
 * than null.
 */
data class StaticIpInfo(
        var networkInterface:String? = null,
        var networkDhcpState:Boolean? = false,
        var networkStaticIp:String? = null,
        var networkGateway:String? = null,
        var networkPrimaryDns:String? = null,
        var networkSubnetMask:Int? = null,
        var networkSecondaryDns:String? = null
)
