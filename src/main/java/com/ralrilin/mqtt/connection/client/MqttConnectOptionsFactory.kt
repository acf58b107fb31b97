/*
 * Turns an MqttConnectionConfig into Paho MqttConnectOptions through MqttConnectOptionsBuilder.
 * createConnectOptions picks a path by security type. Both paths copy the same common settings,
 * and the TLS path also installs a socket factory from a new TLSv1.2 SSLContext. Each call makes a
 * fresh builder, so no options object is shared between calls.
 */
package com.ralrilin.mqtt.connection.client

import android.content.Context
import com.ralrilin.mqtt.config.MqttConnectionConfig
import com.ralrilin.mqtt.options.MqttConnectOptionsBuilder
import com.ralrilin.mqtt.security.MqttSecurityType
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import javax.net.ssl.SSLContext

class MqttConnectOptionsFactory {
    private fun applyConfig(
        builder: MqttConnectOptionsBuilder,
        config: MqttConnectionConfig
    ) {
        builder.apply {
            withAutomaticReconnect(config.automaticReconnect)
            withCleanSession(config.cleanSession)
            withKeepAliveInterval(config.keepAliveInterval)
            // A null username is passed straight through, while a null password is only logged by
            // the builder and left unset.
            withUserName(config.username)
            withPassword(config.password)
        }
    }

    private fun buildNonTlsOptions(
        builder: MqttConnectOptionsBuilder,
        config: MqttConnectionConfig
    ): MqttConnectOptions {
        applyConfig(builder, config)
        return builder.build()
    }

    private fun buildTlsOptions(
        builder: MqttConnectOptionsBuilder,
        config: MqttConnectionConfig
    ): MqttConnectOptions {
        applyConfig(builder, config)
        // Add TLS-specific socket factory
        val sslContext = createSslContext()
        builder.withSocketFactory(sslContext.socketFactory)
        return builder.build()
    }

    // TLSv1.2 context with the default key and trust managers
    private fun createSslContext(): SSLContext {
        return SSLContext.getInstance("TLSv1.2").apply {
            init(null, null, null)
        }
    }


    fun createConnectOptions(
        context: Context,
        mqttConnectionConfig: MqttConnectionConfig
    ): MqttConnectOptions {
        val builder = MqttConnectOptionsBuilder()
        // The when covers both enum values exhaustively, so adding a security type makes this fail
        // to compile until a branch is added here.
        return when (mqttConnectionConfig.mqttSecurityType) {
            MqttSecurityType.NON_TLS -> buildNonTlsOptions(builder, mqttConnectionConfig)
            MqttSecurityType.TLS -> buildTlsOptions(builder, mqttConnectionConfig)
        }
    }
}
