package com.ralrilin.mqtt.provider.uri

import android.content.Context
import com.ralrilin.mqtt.security.MqttSecurityType
import com.ralrilin.elrarex.utils.DpcUtils

/**
 * Default implementation of MqttUriProvider that assigns Mqtt URIs based on
 * the security type.
 *
 * Non-TLS connections use a fixed TCP endpoint; TLS connections use a queue
 * endpoint that depends on the build type.
 *
 * @see MqttUriProvider
 * @see MqttSecurityType
 */
class DefaultMqttUriProvider : MqttUriProvider {

    /**
     * Returns the appropriate MQTT broker URI based on the security type.
     *
     * For TLS it returns the queue URI selected by the build type,
     * otherwise the plain TCP URI.
     *
     * @param context The Android context for accessing system resources and configuration
     * @param mqttSecurityType The security type (TLS or non-TLS) for the connection
     * @return The MQTT broker URI as a string
     */
    override fun getUri(context: Context, mqttSecurityType: MqttSecurityType): String {
        return when (mqttSecurityType) {
            MqttSecurityType.NON_TLS -> getTcpUrl()
            MqttSecurityType.TLS -> getQueueUrl()
        }
    }

    /**
     * Returns the non-secure Mqtt broker URI.
     *
     * This method is private and only used internally by this class.
     * It provides the standard non-TLS endpoint for basic MQTT connections.
     *
     * @return The non-TLS Mqtt broker URI
     */
    private fun getTcpUrl(): String {
        return "tcp://mqtt.broker.example:1883"
    }

    /**
     * Returns the secure MQTT broker URI, selecting between the dev and the
     * standard queue endpoint depending on [DpcUtils.isProdBuild].
     *
     * This method is private and only used internally by this class.
     *
     * @return The TLS-secured MQTT broker URI (Queue)
     */
    private fun getQueueUrl() =
        if (DpcUtils.isProdBuild()) {
            "ssl://queue.broker.example:443"
        } else {
            "ssl://queue-dev.broker.example:443"
        }

}
