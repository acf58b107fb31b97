/*
 * Wraps a single MqttConnectOptions and fills it through chained setters that each return the
 * builder.
 */
package com.ralrilin.mqtt.options

import app.logging2.Logger
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import javax.net.SocketFactory

class MqttConnectOptionsBuilder {
    private val options: MqttConnectOptions = MqttConnectOptions()
    private val tag = "MqttConnectOptionsBuilder"

    fun withAutomaticReconnect(reconnect: Boolean): MqttConnectOptionsBuilder {
        options.setAutomaticReconnect(reconnect)
        return this
    }

    fun withCleanSession(cleanSession: Boolean): MqttConnectOptionsBuilder {
        options.setCleanSession(cleanSession)
        return this
    }

    fun withKeepAliveInterval(interval: Int): MqttConnectOptionsBuilder {
        options.setKeepAliveInterval(interval)
        return this
    }

    fun withUserName(username: String?): MqttConnectOptionsBuilder {
        options.setUserName(username)
        return this
    }

    fun withPassword(password: String?): MqttConnectOptionsBuilder {
        // A null password is logged as an error and leaves the password unset rather than
        // throwing; otherwise it is copied into a char array.
        password?.let { options.setPassword(it.toCharArray()) } ?: Logger.error(tag, "setPassword: Password is null!")
        return this
    }

    fun withSocketFactory(socketFactory: SocketFactory): MqttConnectOptionsBuilder {
        options.setSocketFactory(socketFactory)
        return this
    }

    /**
     * Returns the wrapped options object itself, not a copy, so with calls made after build still
     * change the returned object.
     */
    fun build(): MqttConnectOptions {
        return options
    }
}
