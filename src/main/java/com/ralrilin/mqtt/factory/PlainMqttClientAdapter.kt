package com.ralrilin.mqtt.factory

import android.content.Context
import com.ralrilin.mqtt.provider.uri.MqttUriProvider
import com.ralrilin.mqtt.security.MqttSecurityType
import remoteconfig.RemoteManager

/**
 * Factory for creating non-TLS (plain text) MQTT clients.
 * This factory creates clients that do not use TLS encryption.
 */
class PlainMqttClientAdapter(
    context: Context,
    private val defaultMqttUriProvider: MqttUriProvider
) : AbstractMqttClientAdapter(context) {

    /**
     * A remote value for this key wins over the NON_TLS default. The default is still computed on
     * every call because arguments are evaluated first.
     */
    override fun getServerUri(): String {
        return RemoteManager.getInstance(getContext()).getStringWithDefault(
            "esper.dpc.command.mqtturi",
            defaultMqttUriProvider.getUri(getContext(), MqttSecurityType.NON_TLS)
        )
    }
}
