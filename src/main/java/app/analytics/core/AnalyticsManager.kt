/*
 * Records analytics events in a local store and decides when to push them to a backend or drop
 * them. AnalyticsManager is a process-wide singleton: initialize must create it before getInstance
 * is used. logEvent, syncForGoldenEye and flushEvents only queue work on one single-thread
 * executor, so saving, sync checks, sync triggering and flushing run one at a time in the order
 * they were submitted. Whether an event is kept or synced depends on the app's package name,
 * config values read through ConfigProvider, a threshold on stored events, and an optional
 * fallback mode with interval and backoff timing. SyncTrigger performs the sync itself.
 */
package app.analytics.core

import android.content.Context

import io.esper.analytics.db.AnalyticsDatabase
import io.esper.analytics.db.BaseEventDao
import io.esper.analytics.db.EventEntity
import io.esper.analytics.models.Event

import app.analytics.BuildConfig
import app.logging2.Logger

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ScheduledThreadPoolExecutor

/** AnalyticsManager Used To save and share events based on allowed packages and config
 * - saveEvent(Event, Context)
 * - logEvent(Event)
 * - syncForGoldenEye(context: Context)
 * - flushEvents(context: Context)
 * - initialize(context, configProvider , trigger)
 * - getInstance()
 * */

class AnalyticsManager private constructor(
    appContext: Context, private val configProvider: ConfigProvider, private val triggerSync: SyncTrigger
) {
    private val logTag = "AnalyticsManager"
    private val allowedPackages =
        listOf("io.selvarex.elrarex", "io.esper.tesseract", "io.esper.remoteviewer")
    private val appContext: Context
    /**
     * Single worker thread. Every task this class queues runs here in submission order, which is
     * what lets an insert finish before the sync check queued after it.
     */
    private val syncExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * In fallback mode, backoffMultiplier times the backoff exponent is added to the sync
     * interval. Above 10, it makes a failed sync check flush events. This class only reads it.
     */
    var backoffMultiplier: Int = 0
    /**
     * Read once at construction from SyncTrigger.isSyncEnabled. When true, logEvent stops queuing
     * a sync check per event, and syncs are gated by the interval.
     */
    private var syncFallbackEnabled: Boolean = false
    /**
     * Epoch milliseconds compared against System.currentTimeMillis. This class only reads it. At
     * 0, any interval up to the current time counts as elapsed.
     */
    var lastSyncTime: Long = 0
    private val syncFallbackKey: String = "esper.dpc.golden_eye_sync_fallback"

    companion object {
        private var instance: AnalyticsManager? = null

        /**
         * Throws instead of creating an instance, so initialize must run first.
         */
        fun getInstance(): AnalyticsManager {
            if (instance == null) {
                throw RuntimeException("Analytics Manager not initialized")
            }
            return instance!!
        }

        /**
         * Each call builds a new manager, with its own executor, and replaces the held instance.
         */
        fun initialize(context: Context, configProvider: ConfigProvider, triggerSync: SyncTrigger) {
            instance = AnalyticsManager(context, configProvider, triggerSync)
        }

        fun isInitialized(): Boolean {
            return instance != null
        }
    }

    init {
        this.appContext = appContext
        val scheduler = ScheduledThreadPoolExecutor(1, RejectedExecutionHandler { _, _ -> Logger.error(logTag,"sync Check runnable submission rejected") })
        syncFallbackEnabled = triggerSync.isSyncEnabled(appContext)
    }

    private fun saveEvent(event: Event, context: Context) {
        // Queued on the executor. When called from logEvent's task, it runs only after that task
        // returns.
        syncExecutor.submit(Runnable {
            val id = insertEventRecord(context, event.toEntity())
            Logger.debug(logTag, "added event with id $id")
        })
    }

    private fun isEligibleForPush(context: Context): Boolean {
        return isGoldenEyeEnabled(context) && isPackageAllowed(
            context
        )
    }

    private fun isSyncAllowed(context: Context): Boolean {
        // Outside fallback mode a sync is always allowed. In fallback mode it is allowed only once
        // the interval plus any backoff has passed.
        return !syncFallbackEnabled || isSyncIntervalElapsed(context)
    }

    private fun runSyncTask(context: Context) {
        syncExecutor.submit(Runnable { triggerSync.triggerSync(context, configProvider) })
    }

    /**
     * Log an event to local DB for analytics
     * @param event Event to log
     */
    fun logEvent(event: Event) {
        syncExecutor.submit(Runnable {
            val context = this.appContext
            // The event is dropped both when the package or config is not eligible and when the
            // store already holds the threshold count, though the log text mentions only the
            // threshold.
            if (!isEligibleForPush(context) || exceedsThreshold(
                    context
                )
            ) {
                Logger.debug(
                    logTag,
                    "logEvent: Analytics threshold reached, not saving event to DB."
                )
                return@Runnable
            }
            // The lock covers only the two submissions. The insert and the sync check run later on
            // the executor, and the insert goes first because it is queued first.
            synchronized(logTag) {
                saveEvent(event, context)
                if (!syncFallbackEnabled) {
                    syncForGoldenEye(context)
                }
            }
        })
    }

    /**
     * Syncs data with backend
     * Syncs only when Golden eye is enabled and, in fallback mode, the sync interval is elapsed
     */
    fun syncForGoldenEye(context: Context) {
        syncExecutor.submit(Runnable {
            if (isEligibleForPush(context) && isSyncAllowed(
                    context
                )
            ) {
                runSyncTask(context)
            } else {
                Logger.debug(
                    logTag,
                    "syncForGoldenEye: shouldPushEvent/shouldSyncData false"
                )
                // Flushes when backoff has grown past 10, or when golden eye is off and the store
                // still holds events. For example, a multiplier of 11 flushes even with golden eye
                // on.
                if (backoffMultiplier > 10 || (!isGoldenEyeEnabled(context) && countStoredEvents(
                        context
                    ) > 0)
                ) {
                    flushEvents(context)
                }
            }
        })
    }

    /**
     * Deletes events from the db
     */
    fun flushEvents(context: Context) {
        // The flush always targets AnalyticsDatabase, which countStoredEvents and
        // insertEventRecord use only for io.selvarex.elrarex.
        syncExecutor.submit(FlushRunnable(context))
    }

    private fun getSyncInterval(context: Context): Long {
        return configProvider.getLong(
            context,
            "esper.analytics.sync_interval",
            BuildConfig.ANALYTICS_SYNC_INTERVAL_DEFAULT
        )
    }

    private fun isSyncIntervalElapsed(context: Context): Boolean {
        val softInterval = getSyncInterval(context)
        // Example: interval 60000, multiplier 3 and exponent 10000 give 60000 + 30000 = 90000 ms.
        // With multiplier 0 the exponent is never read.
        val nextPull = if (backoffMultiplier > 0) softInterval + (backoffMultiplier
                .times(getBackoffExponent(context))) else softInterval
        return (System.currentTimeMillis() - lastSyncTime) >= nextPull
    }

    private fun getBackoffExponent(context: Context): Long {
        return configProvider.getLong(
            context,
            "esper.analytics.backoff_exponent",
            BuildConfig.ANALYTICS_BACKOFF_EXPONENT_DEFAULT
        )
    }

    fun isGoldenEyeEnabled(context: Context): Boolean {
        return configProvider.getBoolean(
            context,
            "esper.analytics.golden_eye.enabled",
            BuildConfig.ANALYTICS_ENABLED_DEFAULT
        )
    }

    private fun countStoredEvents(context: Context): Long {
        // io.selvarex.elrarex uses the AnalyticsDatabase DAO. Other packages use the provider's
        // store. insertEventRecord must pick the same store.
        return if ("io.selvarex.elrarex" == context.packageName) getEventDao(context).countAll()
            .toLong() else configProvider.getDatabase(context).count
    }

    private fun getDbThreshold(context: Context): Int {
        return configProvider.getInt(context, "esper.analytics.db_threshold", 5000)
    }

    private fun getEventDao(context: Context): BaseEventDao {
        return AnalyticsDatabase.getDatabase(context).eventDao()
    }

    private fun insertEventRecord(context: Context, entity: EventEntity): Long {
        return if ("io.selvarex.elrarex" == context.packageName) getEventDao(context).insert(entity)
            .toLong() else configProvider.getDatabase(context).insertEvent(entity)
    }

    private fun isPackageAllowed(context: Context): Boolean {
        // Exact match of the running app's package against the three listed names. Any other
        // package never stores or pushes events.
        return allowedPackages.contains(context.packageName)
    }

    private fun exceedsThreshold(context: Context): Boolean {
        // The comparison is inclusive. With the default 5000, a store holding 4999 events accepts
        // one more and rejects the next.
        return countStoredEvents(context) >= getDbThreshold(context)
    }
}
