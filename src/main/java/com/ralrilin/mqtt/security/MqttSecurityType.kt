/*
 * The two MQTT transport modes that options, URIs and clients branch on.
 */
package com.ralrilin.mqtt.security

enum class MqttSecurityType {
    NON_TLS,
    TLS
}
