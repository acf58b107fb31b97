/*
 * Reads stored analytics events in pages and sends them to a configured topic as binary payloads,
 * building on the sync manager it extends. startSync stores the config provider and starts syncing
 * on the executor. onSyncFinished starts a paged chain only when no ids are pending, and each sent
 * page's SyncCallback asks for the next page after the largest id it held. The chain stops at the
 * first empty page or failed send. Each read, count and delete asks StorageSelector whether to use
 * Room or the older event accessor.
 */
package app.telemetry.sync

import android.content.Context
import android.os.Build
import androidx.core.util.Consumer
import app.analytics.core.AnalyticsManager
import app.analytics.core.ConfigProvider
import app.logging2.Logger
import app.telemetry.storage.StorageSelector
import io.esper.analytics.db.AnalyticsDatabase
import io.esper.analytics.db.BaseEventDao
import io.esper.analytics.db.EventEntity
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.TelemetryPayload
import io.selvarex.commons.eventdb.EventEntityDbAccessor

// a sync mechanism for analytics using paged I/O.
object AnalyticsSync : MqttSyncManager<EventEntity, Any>() {


    private val tag: String = "AnalyticsSync"

    private val startSyncLock = Any()

    /**
     * Assigned only inside startSync while holding startSyncLock, and every config read in this
     * object goes through it.
     */
    private lateinit var configProvider: ConfigProvider


    /**
     * The returned value becomes the page size for every paged read, and 100 is passed as the
     * fallback.
     */
    private fun getCountThreshold(context: Context): Int {
        return configProvider.getInt(context, "esper.analytics.count_threshold", 100)
    }

    private fun openEventDao(context: Context): BaseEventDao {
        return AnalyticsDatabase.getDatabase(context).eventDao()
    }

    private fun getSyncTopic(context: Context): String {
        return configProvider.getString(context, "esper.analytics.sync_topic", "esper/logging/avro/v2/device")
    }

    // loads one page of events and sends it to the sync topic
    private fun triggerPagedSync(context: Context, page: Int, pageSize: Int) {
        Logger.debug(tag, "triggerPagedSync :: initiated")
        val events: List<EventEntity>

        // Storage is chosen on every call, so a change in StorageSelector takes effect from the
        // next page.
        events = if (StorageSelector.useRoomDatabase(context)) {
            openEventDao(context).getEvents(page, pageSize)
        } else {
            EventEntityDbAccessor(context).getAllPaged(page, pageSize)
        }

        Logger.debug(tag, "triggerPagedSync :: events - ${events.size}")
        // An empty page sends nothing and registers no callback, which is how the paging chain
        // ends.
        if (events.isNotEmpty()) {
            // Ids are recorded before sending, so onSyncFinished sees pending work and does not
            // start a second chain while this page is in flight.
            pendingIds.addAll(events.map { it.id })
            sendPacket(context, getSyncTopic(context), events, null, SyncCallback(events, context, pageSize))
        }
    }


    @JvmStatic
    fun startSync(context: Context, configProvider: ConfigProvider?) {
        submitExecutorTask(Runnable {
            // The config provider and sync start are set under startSyncLock, so concurrent
            // initialize calls start sync one at a time. A null provider leaves configProvider
            // unset, and any later config read then throws.
            if (configProvider != null) synchronized(startSyncLock) {
                this.configProvider = configProvider
                startSync(context)
            }
        })
    }

    override fun buildPayload(context: Context, data: List<EventEntity>, pageSize: Int?): TelemetryPayload<Any> {
        addDeviceInfo(context)
        // The non-null assertion holds because addDeviceInfo has just filled syncParams.
        return TelemetryPayload(syncParams!!, data.map { it.toEvent() }.toList(), -1)
    }

    override fun incrementRetryCount() {
        super.incrementRetryCount()
        // Caps the multiplier at 10: a retry at 9 raises it to 10, and a retry at 10 leaves it at
        // 10.
        if (AnalyticsManager.getInstance().backoffMultiplier < 10) {
            AnalyticsManager.getInstance().backoffMultiplier++
        }
    }

    override fun resetRetryCount() {
        super.resetRetryCount()
        // Resetting also returns the shared backoff multiplier to 0, alongside the base retry
        // count.
        AnalyticsManager.getInstance().backoffMultiplier = 0
    }

    override fun addDeviceInfo(context: Context) {
        // The map is built only once, so later calls keep the cached device details even if the
        // provider's answers change.
        if (syncParams == null) {
            syncParams = LinkedHashMap()
            syncParams?.put("device_model", Build.MODEL)
            syncParams?.put("device_brand", Build.BRAND)
            syncParams?.put("device_manufacturer", Build.MANUFACTURER)
            syncParams?.put("android_version", Build.VERSION.SDK_INT)

            // With no data provider, only the four Build fields are sent. Any provider value that
            // comes back null is left out rather than stored.
            val dataProvider = TelemetryManager.getDataProvider()
            if (dataProvider != null) {
                // device details
                dataProvider.getDeviceId(context)?.let { syncParams?.put("device_id", it) }
                dataProvider.getDeviceName(context)?.let { syncParams?.put("device_name", it) }
                dataProvider.getDeviceAlias(context)?.let { syncParams?.put("device_alias", it) }
                dataProvider.getEnterpriseId(context)?.let { syncParams?.put("enterprise_id", it) }
                dataProvider.getTenantName(context)?.let { syncParams?.put("tenant_name", it) }
                dataProvider.getPolicyID(context)?.let { syncParams?.put("policy_id", it) }

                dataProvider.getDPCVersion()?.let { syncParams?.put("dpc_version", it) }
                dataProvider.getRemoteViewerVersion(context)?.let { syncParams?.put("remote_viewer_version", it) }
                dataProvider.getHelperVersion(context)?.let { syncParams?.put("selvarex_helper_version", it) }
                dataProvider.getSupervisorVersion(context)?.let { syncParams?.put("supervisor_version", it) }
                dataProvider.getLocationData(context)?.let {
                    it["latitude"]?.let { lat -> syncParams?.put("latitude", lat) }
                    it["longitude"]?.let { lng -> syncParams?.put("longitude", lng) }
                    it["altitude"]?.let { alt -> syncParams?.put("altitude", alt) }
                }
                dataProvider.getIsGmsDevice(context)?.let { syncParams?.put("is_gms_device", it) }
                dataProvider.getGroupDetails(context)?.let {
                    it.id?.let { id -> syncParams?.put("group_id", id) }
                    it.name?.let { name -> syncParams?.put("group_name", name) }
                    it.parent?.id?.let { pid -> syncParams?.put("group_parent_id", pid) }
                    it.parent?.name?.let { pname -> syncParams?.put("group_parent_name", pname) }
                }
            }
        }
        // Runs on every call, outside the one-time block, so each payload carries a fresh
        // timestamp.
        syncParams?.put("synced_time", System.currentTimeMillis())
    }

    override val logTag: String
        get() = tag

    /**
     * Uses the same storage choice as triggerPagedSync, so the count comes from the store that
     * paging reads.
     */
    override fun countPending(context: Context): Long {
        val count = if (StorageSelector.useRoomDatabase(context)) {
            openEventDao(context).countAll()
        } else {
            EventEntityDbAccessor(context).count
        }

        Logger.debug(logTag, "getDataToBeSyncedCount: $count")
        return count
    }

    override fun isSyncInProgress(context: Context): Boolean {
        // Completed futures are pruned first, so only tasks that are still running count as in
        // progress.
        removeCompletedDbFutures()
        removeCompletedExecutorFutures()
        return dbFutures.isNotEmpty() || executorFutures.isNotEmpty()
    }

    override fun syncItems(context: Context, data: List<EventEntity>) {
        // Only releases the ids; no rows are deleted on this path.
        submitDbTask(SyncedIdsTask(data))
    }

    override fun markItemsSynced(context: Context, data: List<EventEntity>) {
        // Deletion and id release run together as one task on the db queue.
        submitDbTask(DeleteLatestAndSyncTask(data, context))
    }

    override fun saveLastSyncTime(timestamp: Long) {
        AnalyticsManager.getInstance().lastSyncTime = timestamp
    }

    override fun onSyncFinished(context: Context) {
        Logger.debug(tag, "syncData :: isEmpty = ${pendingIds.isEmpty()}")
        if (pendingIds.isEmpty()) {
            // Starts at 0 with the configured threshold as page size. Every later page is
            // requested by SyncCallback.
            triggerPagedSync(context, 0, getCountThreshold(context))
        }
    }

    override fun useBinaryPayload(): Boolean {
        return true // AnalyticsSync uses a binary payload
    }

    private class SyncedIdsTask(private val data: List<EventEntity>) : Runnable {
        override fun run() {
            cleanSyncIds(data.map { it.id })
        }
    }

    private class DeleteLatestAndSyncTask(private val data: List<EventEntity>, private val context: Context) : Runnable {
        override fun run() {
            // An empty list gives null, so nothing is deleted, but cleanSyncIds still runs with an
            // empty id list.
            val latest = data.maxByOrNull { it.id }
            latest?.id?.let {
                if (StorageSelector.useRoomDatabase(context)) {
                    // Deletes by an id bound, the largest id in the batch, rather than by the
                    // individual ids listed.
                    openEventDao(context).deleteEventsBefore(it)
                } else {
                    EventEntityDbAccessor(context).deleteSyncedTillId(it)
                }
            }
            cleanSyncIds(data.map { it.id })
        }
    }

    /**
     * Only an explicit false counts as failure, and it clears the sync ids. Both true and null
     * move on to the next page.
     */
    private class SyncCallback(private val data: List<EventEntity>, private val context: Context, val pageSize: Int) : Consumer<Boolean?> {
        override fun accept (result: Boolean?) {
            if (result == false) {
                clearSyncIds()
                return
            }
            // The largest id in the sent page is passed as the page argument of the next read. For
            // example, a page with ids 5, 9 and 7 leads to triggerPagedSync(context, 9, pageSize).
            val lastId = data.maxByOrNull { it.id }
            if (lastId != null) {
                triggerPagedSync(context, lastId.id, pageSize)
            }
        }
    }
}
