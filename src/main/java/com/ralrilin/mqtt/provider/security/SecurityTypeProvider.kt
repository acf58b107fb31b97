/*
 * Abstracts how the MQTT security type is decided for a given context.
 */
package com.ralrilin.mqtt.provider.security

import android.content.Context
import com.ralrilin.mqtt.security.MqttSecurityType

interface SecurityTypeProvider {
    fun getSecurityType(context: Context): MqttSecurityType
}
