/*
 * Sends batches of telemetry records over one MQTT connection that every subclass shares through
 * companion-object state. performSync hands the current connection state to enqueueSync, which
 * either calls onSyncFinished at once, marks a sync as pending, or calls connectClient.
 * connectClient creates the MqttAsyncClient once, connects with credentials from TelemetryManager
 * and starts a 45-second ping loop; when the connection completes, ConnectCompleteTask runs any
 * pending sync. Subclasses call sendPacket, which turns records into a payload through
 * buildPayload and encodes it as Avro bytes or compressed JSON. SendPacketCallback then publishes
 * the bytes at QoS 1, and PublishActionListener either marks the items synced or hands them back
 * to syncItems.
 */
package app.telemetry.sync

import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.core.util.Consumer
import app.codec.compressData
import app.logging2.Logger
import app.sync.PairConsumer
import app.sync.SyncWorker
import app.telemetry.config.TelemetryConfig
import app.telemetry.persistence.MqttPersistenceFactory
import avro.producer.AvroDataProducer
import avro.producer.ResultConsumer
import com.google.gson.Gson
import com.ralrilin.autoprovision.models.DeviceId
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.encodeBase64
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.RawDeviceData
import io.esper.telemetry.models.TelemetryPayload
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import remoteconfig.RemoteManager
import java.util.concurrent.TimeUnit

/**
 * T is the record type passed to sendPacket and buildPayload, and E is the element type of the
 * TelemetryPayload that buildPayload returns.
 */
abstract class MqttSyncManager<T : Any?, E : Any?> : SyncWorker<T>() {
    /**
     * Holds at most one deferred onSyncFinished call, set when the one-minute cool-off refuses a
     * connect; the next ConnectCompleteTask runs it and clears it, and a later refusal overwrites
     * an earlier one.
     */
    private var pendingRunnable: Runnable? = null

    /**
     * Used for the periodic empty ping publishes; a successful ping does nothing, and only a
     * failure is logged.
     */
    private val pingCallback = object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            Logger.debug(logTag, "schedulePing onFailure $exception")
        }
    }

    /**
     * Returns false when the auth object, its username or its password is null or empty, and
     * starts fetchMqttAuth so that a later attempt may find credentials; callers must retry on
     * their own.
     */
    private fun checkMqttAuth(context: Context): Boolean {
        if (TelemetryManager.getInstance()?.mqttAuth == null ||
            TelemetryManager.getInstance()?.mqttAuth?.username.isNullOrEmpty() ||
            TelemetryManager.getInstance()?.mqttAuth?.password.isNullOrEmpty()
        ) {
            Logger.debug(
                logTag,
                "connectClient :: $logTag mqtt connection failed.  mqtt auth is null"
            )
            TelemetryManager.getInstance()?.fetchMqttAuth(context)
            return false
        }
        return true
    }

    private fun connectClient(context: Context, clientId: String) {
        // lock lives in the companion object, so connect attempts are serialized across all
        // subclass instances, which share asyncClient and connectToken.
        synchronized(lock) {

            Logger.debug(logTag, "connectClient :: $logTag mqtt connection url = ${TelemetryConfig.mqttUrl}")

            // Reading the state of the client behind the token may throw, and any exception here
            // counts as not connected.
            val isConnected = try {
                connectToken?.client?.isConnected == true
            } catch (e: Exception) {
                false
            }
            if (isConnected) {
                Logger.debug(logTag, "connectClient: MQTT Connection already established")
                onSyncFinished(context)
                return
            }

            val now = System.currentTimeMillis()
            // With lastConnectAttempt = 10_000 and now = 50_000 the gap is 40_000 ms, under
            // 60_000, so the attempt is dropped and onSyncFinished is deferred until a connect
            // completes.
            if (now - lastConnectAttempt < TimeUnit.MINUTES.toMillis(1)) {
                Logger.debug(logTag, "connectClient: attempted another connection within the cool off time, ignoring")
                pendingRunnable = Runnable { onSyncFinished(context) }
                return
            }
            // This is stamped before the client is built and before the auth check, so a return
            // for missing auth or an MqttException below still starts a new one-minute cool-off.
            lastConnectAttempt = now

            try {
                val callback = MqttCallbackHandler(context, clientId)
                var newClientCreated = false
                // The client is created at most once per process and reused for later reconnects,
                // which is why the ping loop is started only when newClientCreated is true.
                if (asyncClient == null) {
                    asyncClient = MqttAsyncClient(
                        TelemetryConfig.mqttUrl, clientId,  MqttPersistenceFactory.create(context, logTag)
                    )
                    newClientCreated = true
                }

                val options: MqttConnectOptions =  MqttConnectOptions()

                // Defaults to false, so by MQTT semantics the broker keeps the session and QoS 1
                // state across reconnects.
                val cleanSession = RemoteManager.getInstance(context).getBoolean("esper.dpc.mqtt.telemetry.cleansession", false)

                options.setCleanSession(cleanSession)
                if (!checkMqttAuth(context)){
                    return
                }
                options.setUserName(TelemetryManager.getInstance()?.mqttAuth?.username)
                options.setPassword(TelemetryManager.getInstance()?.mqttAuth?.password?.toCharArray())
                options.setAutomaticReconnect(isAutoReconnect(context))
                // Paho reads the keep-alive interval in seconds, and the default here is 180.
                options.setKeepAliveInterval(RemoteManager.getInstance(context).getInt("esper.dpc.telemetry.mqtt.keepalive", 180))

                // The callback is attached before connect so that connectComplete for this attempt
                // reaches a handler bound to the current context and clientId.
                asyncClient!!.setCallback(callback)
                // connect is asynchronous, so only the token is stored here; the connected flag is
                // set later, in ConnectCompleteTask.
                connectToken = asyncClient!!.connect(options)
                if (newClientCreated) {
                    Logger.debug(logTag, "connectClient: Scheduling ping")
                    schedulePing(asyncClient!!, context)
                } else {
                    Logger.debug(logTag, "connectClient: Not scheduling ping as it's already scheduled")
                }
            } catch (e: MqttException) {
                Logger.errorWithThrowable(logTag, "connectClient : $logTag mqtt connection failed :::  ${e.localizedMessage}", e)
                // The attempt is flagged as pending and connected is cleared, so the next
                // enqueueSync goes to the connect branch again once the cool-off has passed.
                incrementRetryCount()
                pendingSync = true
                connected = false
            }
        }
    }

    private fun dispatchPayload(
        context: Context,
        topic: String,
        data: List<T>,
        priority: Int?,
        consumer: ResultConsumer<Boolean, ByteArray?>
    ) {
        // buildPayload is called once in either branch. The Avro path reports straight to the
        // consumer, while the JSON path goes through PayloadCallback, which always reports success
        // together with the compressed bytes.
        if (useBinaryPayload()) {
            AvroDataProducer.convertPojoToAvroBytes(buildPayload(context, data, priority), context, topic, consumer)
        } else {
            val jsonPayload = Gson().toJson(buildPayload(context, data, priority))
            compressData(jsonPayload.toByteArray(), logTag, PayloadCallback(consumer))
        }
    }

    private fun isAutoReconnect(context: Context): Boolean {
        return RemoteManager.getInstance(context).getBoolean("esper.dpc.mqtt.autoreconnect", false)
    }

    private fun syncIfPending(context: Context) {
        if (pendingSync) {
            onSyncFinished(context)
        }
    }

    /**
     * A fallback for cleanSyncIds that removes entries one by one through an explicit iterator;
     * any exception is logged and swallowed.
     */
    private fun removeUsingIterator(ids: List<Int>) {
        synchronized(this) {
            try {
                val iterator: MutableIterator<Int?> = pendingIds.iterator()

                while (iterator.hasNext()) {
                    if (ids.contains(iterator.next())) {
                        iterator.remove()
                    }
                }
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "removeUsingIterator: failed - ${e.message}", e)
            }
        }
    }

    /**
     * The loop runs every 45 s for the lifetime of the process, holds the client reference it was
     * first given and publishes an empty QoS 1 message only while that client reports it is
     * connected.
     */
    private fun schedulePing(client: MqttAsyncClient?, context: Context) {
        ExecutorUtils.scheduleDelayed(object : Runnable {
            override fun run() {
                if (client != null && client.isConnected) {
                    try {
                        val token = client.publish(
                            RemoteManager.getInstance(context)
                                .getStringWithDefault("esper.dpc.mqtt.ping.topic", "device/ping"),
                            byteArrayOf(),
                            1,
                            false
                        )
                        token.setActionCallback(pingCallback)
                    } catch (ex: MqttException) {
                        Logger.errorWithThrowable(logTag, "schedulePing : MqttException", ex)
                    }
                } else {
                    Logger.debug(logTag, "schedulePing : client is null or not connected")
                }
                // Reschedules itself so the ping keeps running
                schedulePing(client, context)
            }
        }, 45000L)
    }

    /**
     * Synchronizes on the instance monitor, not on the shared lock, so it only guards this
     * instance's pendingIds.
     */
    protected fun clearSyncIds() {
        synchronized(this) {
            pendingIds.clear()
        }
    }

    /**
     * Tries removeAll first and falls back to iterator removal if that throws; ids that are not
     * present are ignored.
     */
    protected fun cleanSyncIds(ids: List<Int>) {
        synchronized(this) {
            try {
                pendingIds.removeAll { ids.contains(it) }
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "cleanCurrentSyncIds: failed - reattempting", e)
                removeUsingIterator(ids)
            }
        }
    }

    abstract fun buildPayload(context: Context, data: List<T>, version: Int?): TelemetryPayload<E>

    abstract fun useBinaryPayload(): Boolean

    /**
     * The order of the branches matters: a live connection syncs now, a connection that was up
     * earlier with auto-reconnect on waits for Paho, and anything else tries a fresh connect.
     */
    protected fun enqueueSync(context: Context, clientId: String?, isConnected: Boolean) {
        when {
            isConnected -> {
                Logger.debug(logTag, "enqueueSync: client is connected starting sync")
                onSyncFinished(context)
            }

            // connected becomes true only after a first successful connect, so here Paho
            // reconnects on its own and ConnectCompleteTask picks up pendingSync.
            connected && isAutoReconnect(context) -> {
                pendingSync = true
            }

            else -> {
                // pendingSync is set only if a connection has succeeded before; on the first
                // connect it still holds its initial true.
                if (connected) {
                    pendingSync = true
                }
                // When clientId is null or empty, no connect is started and the sync waits for a
                // later call.
                if (!TextUtils.isEmpty(clientId)) {
                    Logger.debug(logTag, "enqueueSync: client is not connected, initiating connection")
                    connectClient(context, clientId!!)
                }
            }
        }
    }

    open fun getRetryCount(): Int = retryCount

    open fun getLastSyncTime(): Long = syncTimestamp

    protected open fun incrementRetryCount() {
        // Caps the count at 10: a value of 9 becomes 10, and a value of 10 stays 10.
        if (retryCount < 10) {
            retryCount++
        }
    }

    /**
     * The device fields are built into syncParams only while it is null and are then reused.
     * Latitude, longitude and altitude are overwritten only when present, so a missing key keeps
     * the previous value. synced_time is refreshed on every call.
     */
    protected open fun addDeviceInfo(context: Context) {
        if (syncParams == null) {
            val currentDeviceIdIdentifiers: DeviceId? =
                TelemetryManager.getDataProvider()?.getCurrentDeviceIdIdentifiers(context)
            val deviceInfo = mutableMapOf<String, Any>(
                "device_id" to RawDeviceData(TelemetryManager.getDataProvider()?.getDeviceId(context)),
                "device_name" to RawDeviceData(TelemetryManager.getDataProvider()?.getDeviceName(context)),
                "device_alias" to RawDeviceData(TelemetryManager.getDataProvider()?.getDeviceAlias(context)),
                "device_model" to RawDeviceData(Build.MODEL),
                "device_brand" to RawDeviceData(Build.BRAND),
                "device_manufacturer" to RawDeviceData(Build.MANUFACTURER),
                "enterprise_id" to RawDeviceData(TelemetryManager.getDataProvider()?.getEnterpriseId(context)),
                "tenant_name" to RawDeviceData(TelemetryManager.getDataProvider()?.getTenantName(context)),
                "policy_id" to RawDeviceData(TelemetryManager.getDataProvider()?.getPolicyID(context)),
                "android_version" to RawDeviceData(Build.VERSION.SDK_INT),
                "dpc_version" to RawDeviceData(TelemetryManager.getDataProvider()?.getDPCVersion()),
                "provisioning_date" to RawDeviceData(TelemetryManager.getDataProvider()?.getProvisioningDate(context)),
                "imei_id1" to RawDeviceData(currentDeviceIdIdentifiers?.cellularId1),
                "imei_id2" to RawDeviceData(currentDeviceIdIdentifiers?.cellularId2)
            )
            syncParams = deviceInfo
        }

        // Add location data
        val locationData = TelemetryManager.getDataProvider()?.getLocationData(context)
        if (locationData != null) {
            locationData["latitude"]?.let { syncParams?.put("latitude", it) }
            locationData["longitude"]?.let { syncParams?.put("longitude", it) }
            locationData["altitude"]?.let { syncParams?.put("altitude", it) }
        }

        syncParams?.put("synced_time", System.currentTimeMillis())
    }

    protected open fun resetRetryCount() {
        retryCount = 0
    }

    /**
     * The result reaches consumer asynchronously through SendPacketCallback, and the items are
     * marked synced or requeued even later, from PublishActionListener.
     */
    protected fun sendPacket(
        context: Context,
        topic: String,
        data: List<T>,
        version: Int?,
        consumer: Consumer<in Boolean>
    ) {
        Logger.debug(logTag, "sendPacket :: topic - ${topic} | data size : ${data.size}")
        dispatchPayload(context, topic, data, version, SendPacketCallback(topic, consumer, context, data))
    }

    /**
     * Runs on the executor; when credentials are missing, checkMqttAuth has already started a
     * fetch, and this round is skipped without starting startSyncWork.
     */
    protected open fun startSync(context: Context) {
        submitExecutorTask {
            if (!checkMqttAuth(context)){
                Logger.error(logTag,
                    "startSync: ${System.currentTimeMillis()} : Mqtt auth is null. Mqtt Connection cannot be estabished.")
                return@submitExecutorTask
            }
            startSyncWork(context)
        }
    }

    override fun performSync(context: Context) {
        try {
            Logger.debug(logTag, "enqueueSync: Initiating sync")
            // The connection state is read from the shared connectToken; if that check throws, the
            // catch below retries with isConnected set to false, which leads to the connect
            // branch.
            enqueueSync(context, TelemetryManager.getDataProvider()?.getClientId(context), connectToken?.client?.isConnected == true)
        } catch (e: Exception) {
            Logger.errorWithThrowable(
                logTag,
                "startSync : $logTag mqtt error while checking is connected ::: ${e.localizedMessage}",
                e
            )

            enqueueSync(context, TelemetryManager.getDataProvider()?.getClientId(context), false)
        }
    }

    override fun saveLastSyncTime(lastSyncedTime: Long) {
        syncTimestamp = lastSyncedTime
    }

    /**
     * Only connectComplete changes any state; lost connections, incoming messages and delivery
     * events are just logged.
     */
    inner class MqttCallbackHandler(private val context: Context, private val clientId: String) : MqttCallbackExtended {
        override fun connectComplete(reconnect: Boolean, serverURI: String) {
            // Moves the work off the Paho callback thread onto the executor.
            submitExecutorTask(ConnectCompleteTask(reconnect, serverURI))
        }

        private inner class ConnectCompleteTask(
            private val reconnect: Boolean,
            private val serverUri: String
        ) : Runnable {

            override fun run() {
                // connected is set only on the first connect, because a reconnect implies an
                // earlier connect already set it.
                if (!reconnect) {
                    connected = true
                    Logger.info(logTag, "$logTag, MQTT connected to $serverUri")
                }
                syncIfPending(context)
                // Runs the onSyncFinished call deferred by the cool-off, then drops it so that it
                // runs only once.
                pendingRunnable?.run()
                pendingRunnable = null
            }
        }

        override fun connectionLost(cause: Throwable?) {
            if (cause != null) {
                Logger.debug(
                    logTag,
                    "$logTag, MQTT connection is lost ${currentToken?.client?.serverURI}, cause: $cause"
                )
            }
        }

        override fun messageArrived(topic: String, message: MqttMessage) {
            Logger.debug(logTag, "$logTag, messageArrived() : Topic: $topic : Message: $message")
        }

        override fun deliveryComplete(token: IMqttDeliveryToken) {
            Logger.debug(logTag, "$logTag, deliveryComplete() : ${token.isComplete}")
        }
    }

    /**
     * Adapts the compression callback to ResultConsumer, ignores the uncompressed size and always
     * reports success.
     */
    class PayloadCallback(
        private val consumer: ResultConsumer<Boolean, ByteArray?>
    ) : PairConsumer<ByteArray, Int> {

        override fun accept(compressed: ByteArray, uncompressedSize: Int) {
            consumer.accept(true, compressed)
        }
    }

    /**
     * Carries the topic, the records and the caller's consumer from sendPacket through encoding to
     * the publish.
     */
    inner class SendPacketCallback(
        private val topic: String,
        private val consumer: Consumer<in Boolean>,
        private val context: Context,
        private val data: List<T>
    ) : ResultConsumer<Boolean, ByteArray?> {

        override fun accept(success: Boolean, message: ByteArray?) {
            if (!success || message == null) {
                consumer.accept(true)
                markItemsSynced(context, data)
                pendingSync = false
                return
            }
            Logger.debug(logTag, "sendPacket : message to be sent :::  Base64 ${message.encodeBase64()}")

            try {
                // This publishes through the client tied to the last connect token. If there is no
                // such client, the send is reported as failed without touching the retry count. The
                // listener goes in with the publish, so an acknowledgement that arrives at once reaches it.
                val deliveryToken = currentToken?.client?.publish(topic, message, 1, false, null, PublishActionListener())
                Logger.debug(logTag, "sendPacket : message sent :::  token ${deliveryToken?.messageId} to topic $topic")
                if (deliveryToken == null) {
                    consumer.accept(false)
                    return
                }
                Logger.debug(logTag, "sendPacket : message sent ::: ${deliveryToken.message}")
                // true here only means the client accepted the publish; the broker acknowledgement
                // comes later, through PublishActionListener.
                consumer.accept(true)
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "sendPacket : unable to send message ::: ${e.message}", e)
                // A publish that throws counts toward the capped retry count and leaves a sync
                // pending for the next connect or enqueueSync.
                incrementRetryCount()
                consumer.accept(false)
                pendingSync = true
            }
        }

        /**
         * Paho calls these methods on its own thread, and both hand the bookkeeping to
         * submitDbTask.
         */
        inner class PublishActionListener : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken) {
                submitDbTask(PublishSuccessTask(asyncActionToken))
            }

            override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable?) {
                submitDbTask(PublishFailureTask(exception))
            }

            private inner class PublishSuccessTask(private val token: IMqttToken) : Runnable {
                override fun run() {
                    Logger.debug(logTag, "sendPacket : message sent :::  successfully - token : ${token.messageId}")
                    // A confirmed delivery clears the retry backoff state and the pending flag
                    // after the records are marked synced.
                    resetRetryCount()
                    markItemsSynced(context, data)
                    pendingSync = false
                }
            }

            private inner class PublishFailureTask(private val throwable: Throwable?) : Runnable {
                override fun run() {
                    Logger.errorWithThrowable(logTag, "sendPacket : message sent ::: $logTag failed : ${throwable?.message}", throwable)
                    // The records are passed back to syncItems, and pendingSync is set so that the
                    // next ConnectCompleteTask or enqueueSync sends them again.
                    syncItems(context, data)
                    incrementRetryCount()
                    pendingSync = true
                }
            }
        }
    }

    companion object {
        /**
         * These fields are static in effect: every subclass instance in the process shares one
         * client, one connect token, one retry count and one set of flags.
         */
        private var asyncClient: MqttAsyncClient? = null
        private var connectToken: IMqttToken? = null
        private var syncTimestamp: Long = 0
        private var retryCount: Int = 0
        private var connected: Boolean = false
        /**
         * Starts as true, so the first ConnectCompleteTask always calls onSyncFinished through
         * syncIfPending.
         */
        private var pendingSync: Boolean = true
        private var lastConnectAttempt: Long = 0L

        private val lock = Object()

        /**
         * Read-only view of connectToken for the inner callback classes, which publish through its
         * client.
         */
        protected val currentToken: IMqttToken?
            get() = connectToken
    }
}
