package com.ralrilin.mqtt.provider.uri

import android.content.Context
import com.ralrilin.mqtt.security.MqttSecurityType

/**
 * Interface for providing MQTT broker URIs based on security requirements.
 * 
 * Implementations of this interface are responsible for returning the appropriate
 * MQTT broker URI based on the provided context and security type.
 */
interface MqttUriProvider {
    /**
     * Returns the MQTT broker URI based on the provided context and security type.
     * 
     * @param context The Android context for accessing system resources and configuration
     * @param mqttSecurityType The security type (TLS or non-TLS) for the connection
     * @return The MQTT broker URI as a string
     */
    fun getUri(context: Context, mqttSecurityType: MqttSecurityType): String
}
