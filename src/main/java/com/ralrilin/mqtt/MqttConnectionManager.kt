package com.ralrilin.mqtt

import android.content.Context
import android.os.Handler
import app.analytics.core.mqttConnectFailure
import app.analytics.core.mqttConnectionFailure
import app.analytics.core.mqttConnectionSuccess
import app.logging2.Logger
import app.sync.logFailure
import app.sync.logFailureThrowable
import com.ralrilin.http_inbox.HttpInbox
import com.ralrilin.mqtt.connection.client.MqttConnectOptionsFactory
import com.ralrilin.mqtt.config.MqttConnectionConfig
import com.ralrilin.mqtt.security.MqttSecurityType
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import io.selvarex.commons.CommonsUtils
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import remoteconfig.RemoteManager

/**
 * Manages MQTT connections with standardized handling for connection lifecycle events.
 *
 * This abstract class implements the common functionality for MQTT connection management,
 * including connection, reconnection, and message handling. It provides
 * a framework that subclasses can extend to implement specific behavior for different
 * MQTT connection scenarios.
 *
 * @param client The MQTT client to be managed
 * @param handler Handler for scheduling reconnection attempts
 * @param reconnectDelay Time in milliseconds between reconnection attempts
 * @param tag Tag for logging purposes
 * @param mqttSecurityType Type of security used for the connection (TLS, NON_TLS, etc.)
 */
internal abstract class MqttConnectionManager(
    private val client: MqttAsyncClient,
    private val context: Context,
    private val handler: Handler,
    private val reconnectDelay: Long,
    private val tag: String,
    private val mqttSecurityType: MqttSecurityType,
) {
    /**
     * Assigned only in connect(). connectClient() and the delayed retry check both read it, so
     * neither may run before connect().
     */
    private lateinit var connectOptions: MqttConnectOptions
    /**
     * Set once and never cleared. A second connect() is ignored even after failures, and every
     * retry reuses the first call's credentials and options.
     */
    private var connectRequested = false

    /**
     * Callback for MQTT client events.
     * Handles connection status changes and message reception.
     */
    private val callback = object : MqttCallbackExtended {
        // A first connect only logs here, because its post-connect work runs from
        // actionListener.onSuccess and must not run twice. Only a reconnect reaches
        // onReconnected().
        override fun connectComplete(reconnect: Boolean, serverURI: String) {
            // Update HTTP inbox with connection status
            HttpInbox.notifyMqttChannelStatus(true)

            if (reconnect) {
                Logger.info(TAG, "$tag, MQTT reconnected $serverURI")
                onReconnected()
            } else {
                Logger.info(TAG, "$tag, MQTT connected $serverURI")
            }
        }

        // No retry is scheduled here. scheduleConnectionCheck runs only after a failed connect
        // attempt.
        override fun connectionLost(cause: Throwable?) {
            // Update HTTP inbox with connection status
            HttpInbox.notifyMqttChannelStatus(false)
            Logger.debugWithThrowable(TAG, "$tag, MQTT connection is lost ${client.serverURI}", cause)
        }

        override fun messageArrived(topic: String, message: MqttMessage) {
            onMessageArrived(topic, message)
        }

        override fun deliveryComplete(token: IMqttDeliveryToken) {
            Logger.debug(TAG, "$tag, deliveryComplete() : ${token.isComplete}")
        }
    }

    /**
     * Listener for MQTT actions like connection attempts.
     * Handles success and failure of connection attempts.
     */
    private val actionListener = object : IMqttActionListener {
        // Network details are read at event time, so the analytics record shows the interfaces
        // active when this attempt succeeded.
        override fun onSuccess(asyncActionToken: IMqttToken) {
            val message = "$tag: MQTT connection successful: ${asyncActionToken.client.serverURI}"
            val serverUri = asyncActionToken.client.serverURI
            val securityTypeName = mqttSecurityType.name

            // Get network information
            val ipv4Addresses = readIpv4Addresses(context)
            val ipv6Addresses = readIpv6Addresses(context)
            val wifiMac = readWifiAddress(context)
            val ethernetMac = readEthernetAddress()

            // Log success to analytics
            logFailure(
                message,
                mqttConnectionSuccess(
                    "MqttAndroidClientConnectionManager",
                    "COMMAND",
                    "Mqtt",
                    serverUri,
                    securityTypeName,
                    ipv4Addresses,
                    ipv6Addresses,
                    wifiMac,
                    ethernetMac,
                ),
            )

            // Update HTTP inbox with connection status
            HttpInbox.notifyMqttChannelStatus(true)

            // Perform post-connection actions
            onConnectSuccess()
        }

        // Each failure schedules exactly one delayed check. If that attempt fails too, this
        // listener runs again, which gives one retry every reconnectDelay ms until a connect
        // succeeds.
        override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable?) {
            val message = "$tag, MQTT connection failed, will be reattempted ${asyncActionToken.client.serverURI}"
            val serverUri = asyncActionToken.client.serverURI
            val securityTypeName = mqttSecurityType.name

            // Get network information
            val ipv4Addresses = readIpv4Addresses(context)
            val ipv6Addresses = readIpv6Addresses(context)
            val wifiMac = readWifiAddress(context)
            val ethernetMac = readEthernetAddress()

            // Log failure to analytics
            logFailureThrowable(
                message,
                exception,
                mqttConnectionFailure(
                    "MqttAndroidClientConnectionManager",
                    "COMMAND",
                    "Mqtt",
                    serverUri,
                    securityTypeName,
                    ipv4Addresses,
                    ipv6Addresses,
                    wifiMac,
                    ethernetMac,
                ),
            )

            // Update HTTP inbox with connection status
            HttpInbox.notifyMqttChannelStatus(false)

            // Schedule a reconnection attempt
            scheduleConnectionCheck()
        }
    }

    /**
     * Called when a message is received from the MQTT server.
     * Subclasses must implement this method to handle incoming messages.
     *
     * @param topic The topic the message was received on
     * @param message The message content
     */
    abstract fun onMessageArrived(topic: String, message: MqttMessage)

    /**
     * Called when the client has successfully connected to the MQTT server.
     * Subclasses implement this method to perform connection-specific actions.
     */
    abstract fun onConnectSuccess()

    /**
     * Called when the client is already connected.
     * Subclasses implement this method to handle this specific state.
     */
    abstract fun onAlreadyConnected()

    /**
     * Called when the client has been automatically reconnected.
     * Subclasses implement this method to handle reconnection.
     */
    abstract fun onReconnected()

    /**
     * Connects the client to the MQTT server with the specified credentials and options.
     *
     * @param userName The username for authentication
     * @param password The password for authentication
     * @param cleanSession Whether to start a clean session
     * @param automaticReconnect Whether to automatically reconnect on connection loss
     */
    fun connect(
        userName: String,
        password: String,
        cleanSession: Boolean,
        automaticReconnect: Boolean,
    ) {
        // Guards against stacking connect attempts. Only the first call registers the callback and
        // builds the options.
        if (!connectRequested) {
            connectRequested = true
        } else {
            Logger.debug(TAG, "Connect request is already made")
            return
        }

        // Set up the callback for message handling
        client.setCallback(callback)

        // Create connection options
        connectOptions = MqttConnectOptionsFactory().createConnectOptions(
            context, MqttConnectionConfig(
                automaticReconnect, cleanSession,
                RemoteManager.getInstance(context).getInt("esper.dpc.command.mqtt.keepalive", 180),
                mqttSecurityType, userName, password
            )
        )

        Logger.debug(TAG, "$tag, Connecting to MQTT")
        // The callback and options are both in place by now, so connectComplete and early messages
        // reach this manager.
        connectClient()
    }

    /**
     * Attempts to connect the MQTT client to the server.
     *
     * This method is called to initiate the connection process and will schedule
     * a reconnection attempt on failure via the actionListener.
     */
    private fun connectClient() {
        // Returns once the attempt is queued. Success or failure arrives later through
        // actionListener.
        try {
            client.connect(connectOptions, null, actionListener)
        } catch (e: MqttException) {
            // Get network information for analytics
            val serverUri = client.serverURI
            val securityTypeName = mqttSecurityType.name
            val ipv4Addresses = readIpv4Addresses(context)
            val ipv6Addresses = readIpv6Addresses(context)
            val wifiMac = readWifiAddress(context)
            val ethernetMac = readEthernetAddress()

            // Log connection failure
            val message = "$tag: MQTT client connect failed: ${client.serverURI}: ${e.message}"
            // A synchronous MqttException is only reported. Unlike an asynchronous failure, it
            // schedules no retry, so attempts stop after this point.
            logFailureThrowable(
                message,
                e,
                mqttConnectFailure(
                    "MqttAndroidClientConnectionManager",
                    "COMMAND",
                    "Mqtt",
                    serverUri,
                    securityTypeName,
                    ipv4Addresses,
                    ipv6Addresses,
                    wifiMac,
                    ethernetMac,
                ),
            )
        }
    }

    /**
     * Schedules a check to see if the client is connected.
     *
     * If the client is not connected, it attempts to reconnect.
     * This method is called after a connection failure.
     */
    private fun scheduleConnectionCheck() {
        // A one-shot check, run on the handler's thread reconnectDelay ms after a failure.
        handler.postDelayed({
            // The client may have connected in the meantime, so connect again only when it is
            // still down.
            if (!client.isConnected) {
                Logger.debug(TAG, "$tag, MQTT Reconnecting...")
                connectClient()
            } else {
                Logger.debug(TAG, "$tag, MQTT is connected while retrying ...")
                // This path made no new connection, so the subclass gets onAlreadyConnected()
                // instead of onConnectSuccess().
                onAlreadyConnected()
            }
        }, reconnectDelay)
    }

    /**
     * Companion object containing utility methods for retrieving network information.
     *
     * This object provides methods to read various network addresses from the device.
     */
    companion object NetworkAddresses {
        /**
         * This TAG serves every log call in the class. The constructor's tag is added to messages
         * to tell instances apart.
         */
        private const val TAG = "MqttAndroidClientConnectionManager"

        /**
         * Reads the WiFi MAC address of the device.
         *
         * @param context The application context
         * @return The WiFi MAC address or "null" if unavailable
         */
        private fun readWifiAddress(context: Context): String = DeviceUtils.getWifiMac(context) ?: "null"

        /**
         * Reads the Ethernet interface address of the device.
         *
         * @return The Ethernet MAC address or "null" if unavailable
         */
        private fun readEthernetAddress(): String = DeviceUtils.getNetworkMacAddress("eth0") ?: "null"

        /**
         * Reads the IPv4 addresses of the device.
         *
         * @param context The application context
         * @return List of IPv4 addresses
         */
        private fun readIpv4Addresses(context: Context): List<String> = CommonsUtils.getIpAddresses(context, true)

        /**
         * Reads the IPv6 addresses of the device.
         *
         * @param context The application context
         * @return List of IPv6 addresses
         */
        private fun readIpv6Addresses(context: Context): List<String> = CommonsUtils.getIpAddresses(context, false)
    }
}
