/*
 * Chooses TLS or plain MQTT from a remote-config boolean, passing false, and so plain MQTT, as the
 * fallback value.
 */
package com.ralrilin.mqtt.provider.security

import android.content.Context
import remoteconfig.RemoteManager
import app.logging2.Logger
import com.ralrilin.mqtt.security.MqttSecurityType

class DefaultSecurityTypeProvider : SecurityTypeProvider {
    override fun getSecurityType(context: Context): MqttSecurityType {
        val remoteManager = RemoteManager.getInstance(context)
        // Nothing is cached in this class; each call to getSecurityType queries the remote manager
        // again.
        val enableTlsMqtt = remoteManager.getBoolean("esper.tenant.enableTlsMqtt", false)
        Logger.debug("MqttSecurityTypeProvider", "getSecurityType: isTlsMqttEnabled: $enableTlsMqtt")
        return if(enableTlsMqtt) {
            MqttSecurityType.TLS
        } else {
            MqttSecurityType.NON_TLS
        }
    }
}
