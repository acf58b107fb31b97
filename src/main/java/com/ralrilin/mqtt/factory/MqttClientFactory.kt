package com.ralrilin.mqtt.factory

import org.eclipse.paho.client.mqttv3.MqttAsyncClient

/**
 * Interface for factories that create MQTT clients.
 * This interface abstracts the creation of different types of MQTT clients
 * based on security requirements and configuration.
 */
interface MqttClientFactory {
    /**
     * Creates a new MQTT client instance.
     *
     * @return A new instance of MqttAsyncClient configured according to the factory's rules.
     */
    fun create(): MqttAsyncClient?
}
