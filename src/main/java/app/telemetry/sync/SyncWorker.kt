/*
 * Uploads telemetry rows from the local database over MQTT. Each round reads unsynced rows by data
 * type, groups them by topic and sends them in fixed-size packets, tagged with a priority where
 * the type has one and with device group details where cached. The overridden hooks drive the
 * cycle: onSyncFinished starts the next round, refreshing group details first at most once per
 * groupSyncInterval, and markItemsSynced marks and prunes the sent rows. The singleton's
 * pendingIds blocks a new round while sent ids are still outstanding, and the group fields are
 * shared between onSyncFinished and the fetch callback.
 */
package app.telemetry.sync

import android.content.Context
import app.analytics.core.dbFailure
import app.logging2.Logger
import app.sync.logFailureThrowable
import app.telemetry.config.TelemetryConfig
import app.telemetry.data.DeviceDataRepository
import app.telemetry.data.DeviceDataRepository2
import com.ralrilin.elrarex.models.DeviceGroupDetails
import io.esper.telemetry.db.DeviceDataEntity
import io.esper.telemetry.db.TelemetryDatabase
import io.esper.telemetry.init.PairConsumer
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.DeviceData
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.TelemetryPayload

/**
 * A single instance, so the fields below are shared by every caller and by callbacks that run on
 * other threads.
 */
object SyncWorker : MqttSyncManager<DeviceDataEntity, DeviceData>() {

    /**
     * Set only by a successful fetch, so a failed fetch leaves the earlier details in later
     * payloads.
     */
    private var groupDetails: DeviceGroupDetails? = null
    private var fetchingGroupDetails: Boolean = false
    /**
     * Stamped when a fetch starts, not when it ends, and read by both fetchGroupDetailsAndSyncData
     * and onSyncFinished.
     */
    private var lastGroupFetchTime = 0L

    /**
     * Defers the marking and pruning to a DB task.
     */
    private fun enqueueDataCleanup(context: Context, dataList: List<DeviceDataEntity>) {
        submitDbTask({ pruneAndMarkSynced(context, dataList) })
    }

    private fun continueSyncData(context: Context) {
        submitExecutorTask {
            Logger.debug(
                "SyncWorker",
                "continueSyncData : Telemetry Sync: currentSyncIds = ${pendingIds.size}"
            )
            // A new round starts only after every id added by sendDataForTopics has been released,
            // so overlapping rounds do not resend the same rows.
            if (pendingIds.isEmpty()) {
                Logger.debug(
                    "SyncWorker",
                    "continueSyncData : Telemetry Sync: sync enqueued"
                )
                val customDataTypes = TelemetryManager.getInstance()?.getCustomDataTypes()
                val deviceDataTypes = TelemetryManager.getInstance()?.getDeviceDataTypes()
                val allDeviceDataType = DeviceDataType.getAllDeviceDataType(
                    customDataTypes,
                    deviceDataTypes
                )
                // Each priority's types are sent with that priority and then removed from the full
                // list. For example, if priority 1 lists types [3, 4] and all types are [1, 3, 4,
                // 7], then 3 and 4 go out under priority 1 and [1, 7] remain.
                for (priority in TelemetryConfig.allPriorities) {
                    val priorities = TelemetryConfig.getPrioritiesFor(priority)
                    priorities?.let {
                        syncDataForTypes(context, it, priority)
                        allDeviceDataType.removeAll(it)
                    }
                }
                // The remaining types carry no priority, so their topic gets no priority suffix.
                if (allDeviceDataType.isNotEmpty())
                    syncDataForTypes(context, allDeviceDataType, null)

                // This receives the list left after the removals above, even when it is empty.
                syncPendingData(context, allDeviceDataType)
            }
        }
    }

    @Synchronized
    private fun fetchGroupDetailsAndSyncData(context: Context) {
        // Fetches when nothing is cached or when groupSyncInterval has passed since the last fetch
        // started.
        if (groupDetails == null || System.currentTimeMillis() - lastGroupFetchTime >= TelemetryConfig.groupSyncInterval) {
            // Stamping before the fetch lets a fetch that never calls back expire after
            // groupSyncInterval, so onSyncFinished can proceed again.
            lastGroupFetchTime = System.currentTimeMillis()
            // While this is true, onSyncFinished does nothing until groupSyncInterval has passed;
            // the fetch callback continues the sync instead.
            fetchingGroupDetails = true
            val dataProvider = TelemetryManager.getDataProvider()
            // With no provider, the flag is cleared at once so that onSyncFinished is not held
            // back, and the round runs without refreshed details.
            if (dataProvider == null) {
                fetchingGroupDetails = false
                continueSyncData(context)
                return
            }
            dataProvider.fetchDeviceGroupDetails(
                context,
                PairConsumer { success: Boolean, deviceGroupDetails: DeviceGroupDetails? ->
                    Logger.debug("SyncWorker", "fetchGroupDetailsAndSyncData : Telemetry Sync: success = $success")
                    // The flag is cleared on both success and failure before the round continues.
                    fetchingGroupDetails = false
                    if (success) {
                        groupDetails = deviceGroupDetails
                    }
                    continueSyncData(context)
                })
        } else {
            Logger.debug(
                logTag,
                "fetchGroupDetailsAndSyncData: Not fetching group details"
            )
            continueSyncData(context)
        }
    }


    /**
     * A failed query yields null, and sendDataForTopics then sends nothing.
     */
    private fun syncDataForTypes(context: Context, typeList: List<Int>, priority: Int?) {
        val dataToBeSyncedForTypes = getDataToBeSyncedForTypes(context, typeList)
        sendDataForTopics(context, dataToBeSyncedForTypes, priority)
    }

    private fun getDataToBeSyncedForTypes(
        context: Context,
        list: List<Int>
    ): List<DeviceDataEntity>? {
        // Exceptions are logged as DB failures and turned into a null result.
        try {
            return getTelemetryDao(context).getDataToBeSynced(list)
        } catch (e: Exception) {
            logFailureThrowable(
                "getDataToBeSyncedForTypes : error occured : " + e.localizedMessage,
                e,
                dbFailure(
                    "SyncWorker",
                    "Telemetry",
                    "Telemetry Sync"
                )
            )
        }
        return null
    }

    private fun getTelemetryDao(context: Context): DeviceDataRepository2 =
        DeviceDataRepository.get(context)

    private fun buildTelemetryPayload(
        context: Context,
        list: List<DeviceDataEntity>,
        priority: Int?
    ): TelemetryPayload<DeviceData> {
        // syncParams!! below throws if it is still null after this call.
        addDeviceInfo(context)
        // Only the non-null group fields are added to syncParams.
        groupDetails?.let { groupInfo ->
            groupInfo.id?.let { syncParams?.put("group_id", it) }
            groupInfo.name?.let { syncParams?.put("group_name", it) }
            groupInfo.parent?.id?.let { syncParams?.put("group_parent_id", it) }
            groupInfo.parent?.name?.let { syncParams?.put("group_parent_name", it) }
        }
        // Each entity contributes only its data. The priority is passed through unchanged and is
        // null for rows without a priority.
        return TelemetryPayload(
            syncParams!!, list.map { entity -> entity.data }.toMutableList(), priority
        )
    }

    private fun getPendingDataToBeSynced(context: Context, list: List<Int>): List<DeviceDataEntity>? {
        try {
            return getTelemetryDao(context).getDataPending(list)
        } catch (e: Exception) {
            logFailureThrowable(
                "getPendingDataToBeSynced : error occured : " + e.localizedMessage,
                e,
                dbFailure(
                    "SyncWorker",
                    "Telemetry",
                    "Telemetry Sync"
                )
            )
        }
        return null
    }

    private fun pruneAndMarkSynced(context: Context, dataList: List<DeviceDataEntity>) {
        // Keeps only the newest row per type. The sent rows are marked synced; for type 5 rows
        // created at 100 and 200, synced rows of type 5 older than 200 are then deleted.
        val latestPerType = dataList
            .groupBy { it.type }
            .values
            .mapNotNull { items -> items.maxByOrNull { it.createdTime } }
        // Every sent row is marked before the deletes run, so older rows from this same batch fall
        // under the deletion.
        dataList.forEach { getTelemetryDao(context).markSynced(it.id) }
        latestPerType.forEach { latest ->
            getTelemetryDao(context).deleteSyncedBefore(latest.type, latest.createdTime)
        }
        // Ids are released only after the DB updates, which allows continueSyncData to start the
        // next round.
        cleanSyncIds(dataList.map { item -> item.id })
    }

    private fun toTopicPath(topic: String) = TelemetryConfig.buildTopic(topic)

    private fun sendInChunks(
        context: Context,
        topicPath: String,
        items: List<DeviceDataEntity>,
        priority: Int?
    ) {
        var stop = false
        // For example, with a threshold of 50, 120 rows go out as packets of 50, 50 and 20.
        items.chunked(TelemetryConfig.syncItemsPerPacketThreshold)
            .forEach { chunk: List<DeviceDataEntity> ->
                sendPacket(
                    context,
                    topicPath,
                    chunk,
                    priority
                ) { result: Boolean ->
                    if (!result) {
                        // A failed packet drops all pending ids and enqueues a fresh sync.
                        clearSyncIds()
                        enqueueSync(
                            context,
                            TelemetryManager.getDataProvider()?.getDeviceName(context),
                            false
                        )
                        stop = true
                    }
                }
                // Because forEach is inline, this return leaves sendInChunks. It skips the
                // remaining chunks only if the callback has already run with false by this point.
                if (stop) return
            }
    }

    private fun sendDataForTopics(
        context: Context,
        dataToBeSynced: List<DeviceDataEntity>?,
        priority: Int?,
    ) {
        dataToBeSynced?.let {
            // Ids are recorded before any send, so they keep blocking new rounds until
            // cleanSyncIds or clearSyncIds runs.
            pendingIds.addAll(it.map { a -> a.id })
            val groupedByTopic = it.groupBy { a -> a.topic }
            // A priority of 2 gives the suffix "/2", and a null priority adds no suffix.
            val priorityTopic = if (priority == null) "" else "/$priority"
            groupedByTopic.forEach {
                val topicPath = toTopicPath(it.key) + priorityTopic
                sendInChunks(context, topicPath, it.value, priority)
            }
        }
    }

    private fun syncPendingData(context: Context, typeList: List<Int>) {
        // Pending rows are read only for types without a priority and are sent without one.
        val dataToBeSynced = getPendingDataToBeSynced(context, typeList)
        sendDataForTopics(context, dataToBeSynced, null)
    }

    override fun buildPayload(
        context: Context,
        dataList: List<DeviceDataEntity>,
        priority: Int?
    ): TelemetryPayload<DeviceData> = buildTelemetryPayload(context, dataList, priority)

    override fun countPending(context: Context): Long {
        val count = getTelemetryDao(context).getPendingCount()
        Logger.debug(logTag, "getDataToBeSyncedCount: $count")
        return count
    }

    override fun isSyncInProgress(context: Context): Boolean {
        // Finished futures are removed first, so only unfinished tasks count as a sync in
        // progress.
        removeCompletedDbFutures()
        removeCompletedExecutorFutures()
        return dbFutures.isNotEmpty() || executorFutures.isNotEmpty()
    }

    override fun syncItems(context: Context, dataList: List<DeviceDataEntity>) {
        // Only the ids are released here. The rows are not marked synced, unlike in
        // markItemsSynced.
        submitDbTask({
            cleanSyncIds(dataList.map { it.id })
        })
    }

    fun clearDatabase(context: Context) {
        // Room's clearAllTables wipes every table, including rows that have not been sent yet.
        submitDbTask({
            TelemetryDatabase.getDatabase(context)
                .clearAllTables()
        })
    }

    override fun markItemsSynced(context: Context, dataList: List<DeviceDataEntity>) {
        // This DB task only submits a second DB task, and the pruning happens in that later task.
        submitDbTask({ enqueueDataCleanup(context, dataList) })
    }

    override fun onSyncFinished(context: Context) {
        Logger.debug(
            "SyncWorker",
            "syncData : Telemetry Sync: fetching group details = $fetchingGroupDetails"
        )
        // Proceeds when no fetch is running, or when the running fetch started at least
        // groupSyncInterval ago.
        if (!fetchingGroupDetails || System.currentTimeMillis() - lastGroupFetchTime >= TelemetryConfig.groupSyncInterval) {
            if (TelemetryConfig.isGroupDetailsEnabled()) {
                fetchGroupDetailsAndSyncData(context)
            } else {
                continueSyncData(context)
            }
        }
    }

    val isConnectionAlive: Boolean
        get() {
            try {
                val token = currentToken
                // Reports true only when a token exists and its client reports a connection.
                return token?.client?.isConnected == true
            } catch (e: Exception) {
                Logger.errorWithThrowable(
                    "SyncWorker",
                    "isConnectionAlive : exception " + e.message,
                    e
                )
            }
            // A missing token or a thrown exception both give false.
            return false
        }

    /**
     * Submits a sync run to the executor while holding [lock].
     */
    fun scheduleWithLock(lock: Any, context: Context) {
        // Only the submission is guarded by the lock, and startSync runs later on the executor
        // outside it.
        synchronized(lock) {
            submitExecutorTask({ startSync(context) })
        }
    }

    override fun useBinaryPayload(): Boolean = false

    override val logTag: String
        get() {
            return "SyncWorker"
        }

}
