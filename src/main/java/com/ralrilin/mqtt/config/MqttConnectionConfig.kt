/*
 * Carries the settings that MqttConnectOptionsFactory copies into Paho connect options, including
 * whether TLS is used.
 */
package com.ralrilin.mqtt.config

import com.ralrilin.mqtt.security.MqttSecurityType

data class MqttConnectionConfig(
    val automaticReconnect: Boolean,
    val cleanSession: Boolean,
    val keepAliveInterval: Int,
    val mqttSecurityType: MqttSecurityType,
    val username: String?,
    val password: String?
)
