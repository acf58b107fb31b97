/*
 * Bound service that runs telemetry collection on its own HandlerThread and takes commands from
 * TelemetryManager as Messenger messages. onCreate and the lazily built messenger both call
 * ensureStarted, so the thread and handler exist before any binder is handed out. A
 * triggerDataCollection message starts all data congregators from TelemetryConfig plus any custom
 * types. A finishDataCollection message calls initialize on each loaded congregator and on
 * LocationCongregator, then stops the service when arg1 is non-zero. releaseResources quits the
 * handler thread.
 */
package io.esper.telemetry.init

import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import app.sync.isNonZero
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import app.telemetry.congregator.startAll
import app.logging2.Logger.debug
import io.esper.telemetry.datasource.location.LocationCongregator
import io.selvarex.commons.BaseService

private const val TAG = "Telemetry Service"

/**
 * These message codes are shared with TelemetryManager, and both sides must use the same values.
 */
internal const val triggerDataCollection = 232

internal const val finishDataCollection = 233

class TelemetryService : BaseService() {

    private var dataSources: List<DataCongregator>? = null

    private var handlerThread: HandlerThread? = null

    private var handler: Handler? = null

    /**
     * Built on the first bind. ensureStarted runs first, so handler is non-null when the Messenger
     * wraps it.
     */
    private val messenger: Messenger by lazy {

        debug(TAG, "lazy loading messenger")

        ensureStarted()

        Messenger(handler)

    }

    override fun onBind(intent: Intent?): IBinder? {

        return messenger.binder

    }

    override fun onCreate() {

        super.onCreate()

        ensureStarted()

    }

    override fun releaseResources() {

        super.releaseResources()

        debug(TAG, "tel service destroyed")

        handlerThread?.quit()

    }

    override fun onUnbind(intent: Intent?): Boolean {

        debug(TAG, "tel service unbound")

        return super.onUnbind(intent)

    }

    private fun loadDataSources() {

        val custom = TelemetryManager.getInstance()?.getCustomDataTypes()
        // Replaces the previous list on every trigger. The custom types are null when no manager
        // instance exists.
        dataSources = startAll(TelemetryConfig, this, custom)

    }

    fun finishCollection(stopService: Boolean) {

        dataSources?.forEach { congregator ->

            congregator.initialize(this)

        }

        // Nothing below runs until a trigger has loaded dataSources. After that,
        // LocationCongregator is initialized even when it is not in the list.
        dataSources?.let {

            if (!it.contains(LocationCongregator)) {

                LocationCongregator.initialize(this)

            }

        }

        if (stopService) stopSelf()

    }

    private fun ensureStarted() {

        // Recreates the thread and its handler when either is missing or the thread is no longer
        // alive, as after quit in releaseResources.
        if (handler == null || !(handlerThread?.isAlive == true)) {

            handlerThread = HandlerThread(TAG)

            (handlerThread!!).apply {

                start()

                createHandler(this.looper)

            }

        }

    }

    private fun createHandler(looper: Looper) {

        handler = object : Handler(looper) {

            override fun handleMessage(msg: Message) {

                when {

                    msg.what == triggerDataCollection -> {

                        debug(TAG, "initHandler: received message to trigger data collection")

                        loadDataSources()

                    }

                    msg.what == finishDataCollection -> {

                        // arg1 carries fromShutdown from TelemetryManager.disconnect, and a
                        // non-zero value stops the service.
                        finishCollection(isNonZero(msg.arg1))

                    }

                    else -> super.handleMessage(msg)

                }

            }

        }

    }

}
