package com.ralrilin.mqtt.factory

import android.content.Context
import app.logging2.Logger
import app.telemetry.persistence.MqttPersistenceFactory
import com.ralrilin.clientid.ClientIdManager
import io.selvarex.commons.PrefsHelper
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttClientPersistence
import org.eclipse.paho.client.mqttv3.MqttException

/**
 * Abstract base class for MQTT client adapters.
 * This class provides common functionality for creating MQTT clients
 * with different security configurations.
 */
abstract class AbstractMqttClientAdapter(private val context: Context) : MqttClientFactory {
    private val logTag = "AbstractMqttClientAdapter"
    /**
     * Holds only the client from the most recent create() call. Each call replaces it, with null
     * on failure.
     */
    private var client: MqttAsyncClient? = null

    /**
     * Template method that creates a new MQTT client instance.
     * Subclasses will implement specific details through the provided abstract methods.
     *
     * @return A configured MQTT client instance or null if creation fails
     */
    override fun create(): MqttAsyncClient? {
        // Resolved on every call, so a changed remote URI takes effect for the next client built.
        val mqttUri = getServerUri()
        // The client ID is stored after first use, so repeated create() calls reuse the same ID.
        val clientId = ClientIdManager.getClientId(getAppContext())
        val persistence = MqttPersistenceFactory.create(getAppContext(), logTag)
        try {
            client = newClient(mqttUri, clientId, persistence)
        } catch (e: MqttException) {
            Logger.errorWithThrowable(logTag, "create: Error while instantiating client!", e)
            client = null
        }

        // The URI is recorded once a client object exists, not once it connects. A failed
        // construction leaves the previous record untouched.
        if (client != null) {
            saveConnectedUri(mqttUri)
        }
        return client
    }

    /**
     * Gets the context this adapter was created with.
     * @return The context
     */
    protected fun getContext(): Context = context

    /**
     * Gets the application context.
     * @return The application context
     */
    protected fun getAppContext():Context = context.applicationContext

    /**
     * Creates a new MQTT client instance.
     *
     * @param serverUri The URI to connect to
     * @param clientId The client ID to use
     * @param persistence The persistence mechanism to use
     * @return A new MQTT client instance
     * @throws MqttException If there's an error creating the client
     */
    @Throws(MqttException::class)
    fun newClient(
        serverUri: String,
        clientId: String,
        persistence: MqttClientPersistence,
    ): MqttAsyncClient = MqttAsyncClient(serverUri, clientId, persistence)

    private fun saveConnectedUri(serverUri:String) {
        PrefsHelper.getPreferences(getContext(), "sharedPreferenceName", Context.MODE_PRIVATE).edit().putString("connected_mqtt_uri", serverUri)
    }

    /**
     * Gets the server URI to connect to.
     * Subclasses will implement this to provide security-specific URI construction.
     *
     * @return The URI string for the MQTT server
     */
    abstract fun getServerUri(): String
}
