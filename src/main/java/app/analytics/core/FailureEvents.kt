/*
 * Factory functions that start a FailureBuilder from tag, feature and detail and stamp it with a
 * FailureCode name as its failure type. Most take the same three arguments and differ only in the
 * code. The three MQTT variants go through buildMqttFailure, which also attaches the server URI,
 * security type, numbered IP addresses and MAC addresses as event data through the private add
 * helpers. The JvmName annotation makes Java callers see these top-level functions as static
 * methods of a class named FailureEvents. Callers get the builder back and finish it themselves.
 */
@file:JvmName("FailureEvents")

package app.analytics.core

import io.esper.analytics.models.FailureBuilder

import app.sync.FailureCode

/**
 * The failure type is the enum constant's name, so BIND_REMOTE_COMMUNICATION_FAILURE yields the
 * string "BIND_REMOTE_COMMUNICATION_FAILURE".
 */
fun bindRemoteCommunicationFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.BIND_REMOTE_COMMUNICATION_FAILURE.name)
}

fun bindServiceFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.BIND_SERVICE_FAILURE.name)
}
fun blueprintFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.BLUEPRINT_FAILURE.name)
}

fun commandFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.COMMAND_FAILURE.name)
}

fun dbFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.DB_FAILURE.name)
}

fun deviceStatusFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.DEVICE_STATUS_FAILURE.name)
}

fun handledRuntimeExceptionFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.HANDLED_RUNTIME_EXCEPTION.name)
}

/**
 * Passes its arguments unchanged to buildMqttFailure, with MQTT_CONNECT_FAILURE as the type.
 */
fun mqttConnectFailure(tag: String, feature: String, detail: String?,
    serverURI: String,
    mqttSecurityType: String,
    ipv4AddressList: List<String>,
    ipv6AddressList: List<String>,
    wifiMacAddress: String,
    ethernetMacAddress: String): FailureBuilder {
    return buildMqttFailure(FailureCode.MQTT_CONNECT_FAILURE.name, tag, feature, detail, serverURI, mqttSecurityType, ipv4AddressList, ipv6AddressList, wifiMacAddress, ethernetMacAddress)
}

fun mqttConnectionFailure(tag: String, feature: String, detail: String?,
    serverURI: String,
    mqttSecurityType: String,
    ipv4AddressList: List<String>,
    ipv6AddressList: List<String>,
    wifiMacAddress: String,
    ethernetMacAddress: String): FailureBuilder {
    return buildMqttFailure(FailureCode.MQTT_CONNECTION_FAILURE.name, tag, feature, detail, serverURI, mqttSecurityType, ipv4AddressList, ipv6AddressList, wifiMacAddress, ethernetMacAddress)
}

/**
 * Uses the same builder and MQTT fields as the two failure variants, with MQTT_CONNECTION_SUCCESS
 * as the type.
 */
fun mqttConnectionSuccess(tag: String, feature: String, detail: String?,
    serverURI: String,
    mqttSecurityType: String,
    ipv4AddressList: List<String>,
    ipv6AddressList: List<String>,
    wifiMacAddress: String,
    ethernetMacAddress: String): FailureBuilder {
    return buildMqttFailure(FailureCode.MQTT_CONNECTION_SUCCESS.name, tag, feature, detail, serverURI, mqttSecurityType, ipv4AddressList, ipv6AddressList, wifiMacAddress, ethernetMacAddress)
}

/**
 * Takes the type as a plain string, so any name can be passed, not only a FailureCode name.
 */
fun buildMqttFailure(failureType: String, tag: String, feature: String, detail: String?,
    serverURI: String,
    mqttSecurityType: String,
    ipv4AddressList: List<String>,
    ipv6AddressList: List<String>,
                     wifiMacAddress: String,
                     ethernetMacAddress: String,
    ): FailureBuilder {
    val failureBuilder: FailureBuilder = FailureBuilder(tag, feature, detail).failureType(failureType)
    // The event data goes into the builder returned by failureType, which is the same object
    // handed back to the caller.
    addMqttUri(failureBuilder, serverURI)
    addMqttSecurityType(failureBuilder, mqttSecurityType)
    // IPv4 and IPv6 lists get separate key prefixes, so both can be present without colliding.
    addIpAddresses(failureBuilder, ipv4AddressList, true)
    addIpAddresses(failureBuilder, ipv6AddressList, false)
    addWifiMacAddress(failureBuilder, wifiMacAddress)
    addEthernetMacAddress(failureBuilder, ethernetMacAddress)
    return failureBuilder
}

fun necessaryDataMissingFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.NECESSARY_DATA_MISSING_FAILURE.name)
}

/**
 * detail defaults to null here, as in systemAccessFailure and unsupportedOperationFailure, so
 * callers may pass only tag and feature.
 */
fun networkCallExecutionFailure(tag: String, feature: String, detail: String? = null): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.NETWORK_CALL_EXECUTION_FAILURE.name)
}

fun networkConnectionFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.NETWORK_CONNECTION_FAILURE.name)
}

fun onboardingFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.ONBOARDING_FAILURE.name)
}

fun operationFailedFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.OPERATION_FAILED_FAILURE.name)
}

fun parseFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.PARSE_FAILURE.name)
}

fun provisioningFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.PROVISIONING_FAILURE.name)
}

fun sharedDataPermissionMissingFailure(tag: String, feature: String, detail: String?): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.SHARED_DATA_PERMISSION_MISSING.name)
}

fun systemAccessFailure(tag: String, feature: String, detail: String? = null): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.SYSTEM_ACCESS_FAILURE.name)
}

/**
 * Fixes the feature to "Task Processor" and puts the task name in the detail slot.
 */
fun taskProcessorFailure(tag: String, taskName: String): FailureBuilder {
    return FailureBuilder(tag, "Task Processor", taskName).failureType(FailureCode.TASK_PROCESSOR_FAILURE.name)
}

fun unsupportedOperationFailure(tag: String, feature: String, detail: String? = null): FailureBuilder {
    return FailureBuilder(tag, feature, detail).failureType(FailureCode.UNSUPPORTED_OPERATION.name)
}

/**
 * orEmpty turns a null URI into an empty string, so the mqtt_uri key is always added. The security
 * type and both MAC address helpers work the same way.
 */
private fun addMqttUri(failureBuilder: FailureBuilder, serverURI: String?) {
    failureBuilder.addEventData("mqtt_uri", serverURI.orEmpty())
}

private fun addMqttSecurityType(failureBuilder: FailureBuilder, mqttSecurityType: String?) {
    failureBuilder.addEventData("mqtt_security_type", mqttSecurityType.orEmpty())
}

private fun addIpAddresses(failureBuilder: FailureBuilder, ipAddressList: List<String>, isIpv4: Boolean) {
    // An empty list adds no keys at all, unlike the single-value helpers, which always add their
    // key.
    if (ipAddressList.isEmpty()) {
        return
    }
    val addressType = if (isIpv4) "ipv4" else "ipv6"
    for (i in ipAddressList.indices) {
        // Keys count from 1. For example, a two-item IPv6 list gives ipv6_1 and ipv6_2, each
        // mapped to the address at that position.
        failureBuilder.addEventData(addressType + "_" + (i + 1), ipAddressList.get(i))
    }
}

private fun addWifiMacAddress(failureBuilder: FailureBuilder, wifiMacAddress: String?) {
    failureBuilder.addEventData("wifi_mac_address", wifiMacAddress.orEmpty())
}

private fun addEthernetMacAddress(failureBuilder: FailureBuilder, ethernetMacAddress: String?) {
    failureBuilder.addEventData("ethernet_mac_address", ethernetMacAddress.orEmpty())
}
