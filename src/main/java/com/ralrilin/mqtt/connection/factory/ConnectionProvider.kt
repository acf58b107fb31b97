package com.ralrilin.mqtt.connection.factory

import android.content.Context
import com.ralrilin.mqtt.factory.MqttClientFactory

/**
 * Interface for providing MQTT connections.
 * 
 * Implementations of this interface are responsible for creating MQTT connections
 * with the appropriate security context based on the provided context.
 */
interface ConnectionProvider {
    /**
     * Creates an MQTT connection using the configured security provider.
     * 
     * @param context The Android context for accessing system resources and configuration
     * @return An MQTT connection configured with the appropriate security settings
     */
    fun createConnection(context: Context): MqttClientFactory
}
