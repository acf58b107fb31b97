package app.telemetry.persistence

import android.content.Context
import org.eclipse.paho.client.mqttv3.MqttClientPersistence
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence
import java.io.File

/**
 * Gives each MQTT client a file store for its in-flight messages under the app's files folder,
 * one folder per sync manager tag, so QoS 1 messages survive a restart.
 */
object MqttPersistenceFactory {
    @JvmStatic
    fun create(context: Context, tag: String?): MqttClientPersistence =
        MqttDefaultFilePersistence(File(context.filesDir, "mqtt/$tag").apply { mkdirs() }.absolutePath)
}
