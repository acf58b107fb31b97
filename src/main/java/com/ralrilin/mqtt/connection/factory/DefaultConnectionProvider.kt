package com.ralrilin.mqtt.connection.factory

import android.content.Context
import com.ralrilin.mqtt.factory.MqttClientFactory
import com.ralrilin.mqtt.factory.PlainMqttClientAdapter
import com.ralrilin.mqtt.factory.TlsMqttClientAdapter
import com.ralrilin.mqtt.provider.security.SecurityTypeProvider
import com.ralrilin.mqtt.provider.uri.MqttUriProvider
import com.ralrilin.mqtt.security.MqttSecurityType

/**
 * Default implementation of ConnectionProvider that creates appropriate MQTT clients
 * based on the security type.
 * 
 * This implementation delegates to specific client factories based on the security type:
 * - TlsMqttClientAdapter for secure connections
 * - PlainMqttClientAdapter for non-secure connections
 * 
 * The class follows the Factory pattern to create the appropriate client based on
 * the provided security type.
 * 
 * Dependencies:
 * - SecurityTypeProvider: Determines the security type to use for connections
 * - MqttUriProvider: Provides the appropriate URI for the selected security type
 */
class DefaultConnectionProvider(
    private val mqttSecurityTypeProvider: SecurityTypeProvider,
    private val defaultMqttUriProvider: MqttUriProvider 
) : ConnectionProvider {

    override fun createConnection(context: Context): MqttClientFactory {
        val securityType = mqttSecurityTypeProvider.getSecurityType(context)
        return when(securityType) {
            MqttSecurityType.NON_TLS ->
                PlainMqttClientAdapter(context, defaultMqttUriProvider)
            MqttSecurityType.TLS ->
                TlsMqttClientAdapter(context, defaultMqttUriProvider)
        }
    }


}
