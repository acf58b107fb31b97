/*
 * Periodically checks whether the MQTT endpoint named by remote config differs from the one
 * recorded as connected, and restarts the MQTT messaging service when it does. run builds a
 * default URI from the security type and URI providers. It uses that URI as the fallback for both
 * the remote value and the stored value, then compares the two. The restart happens only once a
 * last device status update time exists. Stopping and starting the service are separated by a
 * suspended ten-second wait, and runtime failures during the restart are logged instead of
 * propagated.
 */
package com.ralrilin.task.executor.mqtt

import android.content.Context
import android.content.Intent
import app.logging2.Logger
import com.ralrilin.mqtt.provider.security.DefaultSecurityTypeProvider
import com.ralrilin.mqtt.provider.uri.DefaultMqttUriProvider
import com.ralrilin.elrarex.services.SelvarexMqttCloudMessagingService
import com.ralrilin.task.AbstractTask
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import kotlinx.coroutines.delay
import remoteconfig.RemoteManager

object MqttEndpointChangeCheckTask: AbstractTask("MQTT_ENDPOINT_CHANGE_CHECK_TASK") {
    private const val TAG = "MqttEndpointChangeCheckTask"

    private object methodNames {
        const val restartMqttService = "restartMqttService"
    }

    /**
     * A missing preference and a missing remote key fall back to the same default, so with neither
     * set the values match and no restart occurs; a null result here compares unequal to any
     * remote string.
     */
    private fun readConnectedMqttUri(context: Context, defaultUri: String): String? {
        return PrefsHelper.getPreferences(context, "sharedPreferenceName", Context.MODE_PRIVATE).getStringOrDefault("connected_mqtt_uri", defaultUri)
    }

    private fun resolveMqttUri(context: Context): String {
        return DefaultMqttUriProvider().getUri(context, DefaultSecurityTypeProvider().getSecurityType(context));
    }

    private fun getRemoteMqttUri(context: Context, defaultMqttUri: String): String {
        return RemoteManager.getInstance(context).getStringWithDefault("esper.dpc.command.mqtturi", defaultMqttUri)
    }

    /**
     * Defaults to 60000 ms, one minute, when the tenant key is absent.
     */
    override fun getMinimumThresholdInterval(context: Context) : Long {
        return RemoteManager.getInstance(context).getLong("esper.tenant.mqttEndpointChangeCheckInterval", 60000L)
    }

    override suspend fun run(context: Context) {
        val defaultMqttUri = resolveMqttUri(context = context)

        val remoteMqttUri = getRemoteMqttUri(context = context, defaultMqttUri)
        val connectedMqttUri = readConnectedMqttUri(context = context, defaultUri = defaultMqttUri)

        if (remoteMqttUri != connectedMqttUri && CommonsUtils.getLastDeviceStatusUpdateTime(context) != null) {
            restartMqttService(context)
        }
    }

    private suspend fun restartMqttService(context: Context) {
        try {
            context.stopService(Intent(context, SelvarexMqttCloudMessagingService::class.java))
            Logger.debug(TAG, "${methodNames.restartMqttService}: " +
                    "${SelvarexMqttCloudMessagingService::class.java.simpleName} stopped called")
            delay(10_000L)
            context.startService(Intent(context, SelvarexMqttCloudMessagingService::class.java))
            Logger.debug(TAG, "${methodNames.restartMqttService}: " +
                    "${SelvarexMqttCloudMessagingService::class.java.simpleName} start called")
        } catch (e: RuntimeException) {
            Logger.errorWithThrowable(TAG, "${methodNames.restartMqttService}: " +
                    "Exception occurred while restarting mqtt service!", e)
        }
    }

}
