/*
 * Supplies the TLS server URI that the inherited create() uses to build a client and record that
 * URI.
 */
package com.ralrilin.mqtt.factory

import android.content.Context
import com.ralrilin.mqtt.provider.uri.MqttUriProvider
import com.ralrilin.mqtt.security.MqttSecurityType
import remoteconfig.RemoteManager

class TlsMqttClientAdapter(
    context: Context,
    private val defaultMqttUriProvider: MqttUriProvider,
) : AbstractMqttClientAdapter(context) {
    /**
     * A remote-config value under this key wins over the provider's TLS default; it is the same
     * key PlainMqttClientAdapter reads.
     */
    override fun getServerUri(): String = RemoteManager.getInstance(getContext()).getStringWithDefault(
        "esper.dpc.command.mqtturi",
        defaultMqttUriProvider.getUri(getContext(), MqttSecurityType.TLS),
    )
}
