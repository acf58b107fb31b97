/*
 * Client side of the telemetry service: a process-wide singleton that binds to TelemetryService,
 * drives collection through Messenger messages and decides when SyncWorker runs. init must be
 * called first to create the instance and set its DpcDataProvider. restartConnection or
 * refreshConnection then binds, and each new bind also requests MQTT credentials through the
 * provider. Collection starts with a triggerDataCollection message and ends with disconnect, which
 * sends finishDataCollection before unbinding. Custom data added through addTelemetryData is kept
 * in one CustomDataCongregator per data type id, held in the companion.
 */
package io.esper.telemetry.init

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import androidx.annotation.MainThread
import app.sync.booleanToInt
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.CustomCongregatorBuilder
import app.telemetry.congregator.CustomDataCongregator
import app.telemetry.sync.SyncWorker
import app.logging2.Logger.debug
import app.logging2.Logger.errorWithThrowable
import io.esper.telemetry.db.TelemetryDatabase
import io.esper.telemetry.models.DefineCustomDeviceDataTypes
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.MqttAuth

private const val TAG = "Telemetry"

class TelemetryManager private constructor(var dataProvider: DpcDataProvider) {

    /**
     * The current binding. Each bindToService replaces it, and disconnect clears and unbinds it.
     */
    private var serviceConnection: ServiceConnection? = null

    /**
     * Set only when onServiceConnected runs, so it stays null between calling bindService and the
     * connection arriving. refreshConnection, requestDataCollection and disconnect treat a
     * non-null value as connected.
     */
    private var messenger: Messenger? = null

    private var cleanupRunnable: Runnable? = null

    private var handler: Handler? = null

    /**
     * Filled asynchronously by mqttAuthCallback, and null until the provider answers after a bind.
     */
    var mqttAuth: MqttAuth? = null
        private set

    private val mqttAuthCallback = object : MqttAuthCallback {

        override fun onMqttAuth(mqttAuth: MqttAuth) {
            this@TelemetryManager.mqttAuth = mqttAuth
        }

    }

    /**
     * When telemetry is enabled, asks the service to collect. When it is disabled and a messenger
     * exists, schedules one sync and then disconnects. When it is disabled and not connected,
     * nothing happens.
     */
    fun refreshConnection(context: Context) {

        if (TelemetryConfig.isTelemetryEnabled()) {

            requestDataCollection(context)

        } else messenger?.let {

            SyncWorker.scheduleWithLock(scheduleLock, context)

            disconnect(context)

            // disconnect normally clears messenger itself, but if it throws before reaching that
            // step, this still marks the manager as disconnected.
            messenger = null

        }

    }

    /**
     * Initializes TelemetryConfig before reading the enabled flag, then only binds. No trigger
     * message is sent here.
     */
    fun restartConnection(context: Context) {

        TelemetryConfig.init(context)

        if (TelemetryConfig.isTelemetryEnabled()) bindToService(context)

    }

    /**
     * Passes fromShutdown = true so the service stops itself after finishing, then closes the
     * shared database.
     */
    fun stopAndCleanUp(context: Context?) {

        if (context == null) return

        disconnect(context, true)

        TelemetryDatabase.getDatabase(context).close()

    }

    private fun bindToService(context: Context) {

        // connectionLock keeps two concurrent binds from interleaving the swap of
        // serviceConnection.
        synchronized(connectionLock) {

            val previousConnection = serviceConnection

            val evaluatorServiceConnection = object : ServiceConnection {

                override fun onServiceConnected(className: ComponentName, service: IBinder) {

                    debug(TAG, "Service has connected :: $className")

                    // Wraps the service's binder so that messages reach the service's handler
                    // thread.
                    messenger = Messenger(service)

                }

                override fun onServiceDisconnected(className: ComponentName) {

                    debug(TAG, "Service has unexpectedly disconnected")

                    messenger = null

                }

            }

            serviceConnection = evaluatorServiceConnection

            bindService(context, evaluatorServiceConnection)

            // Released after the new bind, so the service is not destroyed in between.
            previousConnection?.let { context.unbindService(it) }

            // Every bind requests fresh MQTT credentials, and the result arrives later in
            // mqttAuth.
            fetchMqttAuth(context)

        }

    }

    private fun bindService(context: Context, sc: ServiceConnection?) {

        // BIND_AUTO_CREATE creates the service if it is not running. The logged boolean is whether
        // the bind request was accepted. sc is asserted non-null.
        debug(TAG, "binding to Telemetry Service :: " + context.bindService(
                Intent(context, TelemetryService::class.java), sc!!, Context.BIND_AUTO_CREATE))

    }

    /**
     * The finish message carries fromShutdown, converted by booleanToInt, as arg1, and the service
     * passes isNonZero(arg1) to finishCollection to decide whether to stop. Unbinding happens only
     * when a messenger exists. An IllegalArgumentException, which unbindService throws for a
     * connection that is not registered, is logged rather than rethrown.
     */
    @MainThread
    fun disconnect(context: Context?, fromShutdown: Boolean = false) {

        if (context == null) return

        try {

            messenger?.send(Message.obtain(null, finishDataCollection, booleanToInt(fromShutdown), 0))

            if (cleanupRunnable != null) handler?.removeCallbacks(cleanupRunnable!!)

            cleanupRunnable = null

            handler = null

            messenger?.let {

                val sc = (serviceConnection)!!

                // Both fields are cleared before unbinding, so a later call sees the manager as
                // disconnected even if unbindService throws.
                messenger = null

                serviceConnection = null

                context.unbindService(sc)

            }

        } catch (e: IllegalArgumentException) {

            errorWithThrowable(TAG, "cleanup", e)

        }

    }

    /**
     * Returns true at once while SyncWorker reports a live connection. Otherwise it checks the
     * time since the last sync against the default interval plus the retry backoff.
     */
    private fun shouldSyncData(): Boolean {

        if (SyncWorker.isConnectionAlive) return true

        var updateInterval = TelemetryConfig.defaultUpdateInterval

        debug(TAG, "shouldSyncData :: current sync retries - " + SyncWorker.getRetryCount())

        // each retry adds to the wait, capped at one hour
        if (SyncWorker.getRetryCount() > 0) {

            // Example with a default of 15 min and backoff of 10 min: 2 retries give 20 min, so
            // the interval is 35 min. 5 retries give 50 min, and 65 min passes the cap, so the
            // interval is exactly 60 min.
            val backOff = TelemetryConfig.backoffInterval * SyncWorker.getRetryCount()

            updateInterval = if (updateInterval + backOff >= AlarmManager.INTERVAL_HOUR) {

                AlarmManager.INTERVAL_HOUR

            } else updateInterval + backOff

        }

        // Example: with a 35 min interval, a last sync 40 min ago gives 40 >= 35, so true; one 30
        // min ago gives false.
        return System.currentTimeMillis() - SyncWorker.getLastSyncTime() >= updateInterval

    }

    @MainThread
    private fun requestDataCollection(context: Context) {

        // onServiceConnected arrives later on the main thread. So right after a fresh bind,
        // messenger is still null and no trigger is sent on this call; a later call sends it once
        // connected.
        messenger ?: bindToService(context)

        messenger?.send(Message.obtain(null, triggerDataCollection))

    }

    /**
     * forceUpdate becomes setSkipSanityCheck. Each call replaces the congregator's data and starts
     * it again. A null sourcePackage leaves whatever package the congregator already had.
     */
    fun addTelemetryData(context: Context, name: String, dataTypeId: Int, sourcePackage: String?, forceUpdate: Boolean, data: Map<String, Any?>) {

        debug(TAG, "addTelemetryData :: adding")

        val localCongregator = getOrCreateCongregator(context, name, dataTypeId)

        sourcePackage?.apply { localCongregator.setSourcePackage(this) }

        debug(TAG, "addTelemetryData :: generic custom data congregator - $localCongregator")

        localCongregator.setSkipSanityCheck(forceUpdate)

        debug(TAG, "addTelemetryData :: force update set - $forceUpdate")

        localCongregator.replaceData(data)

        debug(TAG, "addTelemetryData :: data set - $data")

        localCongregator.start(context)

        debug(TAG, "addTelemetryData :: init data collection called")

    }

    /**
     * The cache key is dataTypeId alone. dataTypeName is used only when the congregator is first
     * built, so a later call with the same id and another name gets the original congregator.
     */
    private fun getOrCreateCongregator(context: Context, dataTypeName: String, dataTypeId: Int): CustomDataCongregator {

        // LinkedHashMap keeps insertion order, so getDeviceDataTypes lists types in the order they
        // were first added.
        if (congregators == null) congregators = LinkedHashMap()

        val congregatorFromCongregators = congregators?.get(dataTypeId)

        if (congregatorFromCongregators != null) {

            return congregatorFromCongregators

        }

        val builder = CustomCongregatorBuilder(context, dataTypeName, dataTypeId)

        val congregator = builder.build()

        congregators?.put(dataTypeId, congregator)

        return congregator

    }

    fun getCustomDataTypes(): DefineCustomDeviceDataTypes? = customDataTypes

    /**
     * Returns null until addTelemetryData has run at least once, and after that one entry per
     * distinct data type id.
     */
    fun getDeviceDataTypes(): List<DeviceDataType>? {

        val congregators = congregators ?: return null

        return congregators.values.map { it.getDeviceDataType() }

    }

    /**
     * Schedules under scheduleLock only when telemetry is enabled and the backoff-adjusted
     * interval has passed.
     */
    fun scheduleSync(context: Context) {

        if (TelemetryConfig.isTelemetryEnabled() && shouldSyncData())

            SyncWorker.scheduleWithLock(scheduleLock, context)

    }

    fun startDataSync(context: Context) {

        SyncWorker.clearDatabase(context)

    }

    fun fetchMqttAuth(context: Context) {

        dataProvider.fetchMqttAuthSecrets(context,mqttAuthCallback)

    }

    companion object {

        private var instance: TelemetryManager? = null

        private var customDataTypes: DefineCustomDeviceDataTypes? = null

        /**
         * Lives in the companion, so the congregators outlive any one connection and survive a
         * repeated init.
         */
        private var congregators: MutableMap<Int, CustomDataCongregator>? = null

        private val connectionLock = Any()

        private val scheduleLock = Any()

        private val instanceLock = Any()

        fun getInstance(): TelemetryManager? = instance

        fun getDataProvider() = instance?.dataProvider

        /**
         * Creates the instance on the first call. Later calls keep that instance but swap in the
         * given provider.
         */
        fun init(dpcDataProvider: DpcDataProvider): TelemetryManager {

            createInstance(dpcDataProvider)

            instance!!.dataProvider = dpcDataProvider

            return instance!!

        }

        fun createInstance(dpcDataProvider: DpcDataProvider) {

            if (instance == null) synchronized(instanceLock) {

                instance = TelemetryManager(dpcDataProvider)

            }

        }

    }

}
