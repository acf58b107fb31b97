/*
 * Receives MQTT credentials once they have been fetched. TelemetryManager's implementation stores
 * them in its mqttAuth property.
 */
package io.esper.telemetry.init

import io.esper.telemetry.models.MqttAuth

interface MqttAuthCallback {
    fun onMqttAuth(auth: MqttAuth)
}
