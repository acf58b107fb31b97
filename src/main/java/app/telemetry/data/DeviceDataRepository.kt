/*
 * Routes reads and writes on the DeviceData table to one of two backends, chosen once at
 * construction from the app's package name. The choice is exposed through a lazily created,
 * process-wide instance. Every interface method first delegates to that backend. Except for
 * insert, a SecurityException from the backend is logged and the same operation is rebuilt as a
 * parameter set for RequestDispatcher, with the calling thread blocked until it answers. GET
 * replies arrive as JSON text and are decoded with Gson into DeviceDataEntity lists, while other
 * replies are converted to numbers.
 */
package app.telemetry.data

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import app.analytics.core.handledRuntimeExceptionFailure
import app.logging2.Logger
import app.sync.logFailureThrowable
import app.sync.toInt
import app.sync.toLong
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.esper.telemetry.db.DeviceDataEntity
import io.selvarex.commons.buildQueryParams
import io.selvarex.commons.toInt as resultAsInt
import io.selvarex.commons.RequestDispatcher
import io.selvarex.commons.contentproviderhelper.appendPlaceholders
import java.lang.reflect.Type
import kotlinx.coroutines.runBlocking

/**
 * The private constructor means instances come only from Provider.get, so every caller in the
 * process shares one backend choice.
 */
class DeviceDataRepository private constructor(
    private val appContext: Context
) : DeviceDataRepository2 {
    /**
     * Assigned only in the init block, based on appContext.packageName; nothing in this class
     * reassigns it afterwards.
     */
    private var repository: DeviceDataRepository2
    init {
        // The DPC app reads the data directly; other apps go through the content provider
        if(appContext.packageName == "io.selvarex.elrarex") {
            repository = DaoDeviceDataRepository(appContext)
        } else {
            repository = ContentProviderDeviceDataRepository(appContext)
        }
    }

    companion object Provider {
        /**
         * The static field holds only the application context (see get), not an Activity or other
         * short-lived context.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: DeviceDataRepository? = null

        fun get(
            context: Context
        ): DeviceDataRepository {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DeviceDataRepository(context.applicationContext)
                    }
                }
            }
            // Non-null here because the synchronized block assigns instance whenever it is still
            // null.
            return instance!!
        }
    }

    /**
     * The fallback asks for at most one row of the given type, newest createdTime first. It
     * returns that row's stringMeta, or null when the reply is not a String, the decoded list is
     * empty, or the dispatch or decoding throws.
     */
    override fun getLatestStringMeta(type: Int): String? {
        try {
            return repository.getLatestStringMeta(type)
        } catch (exception: SecurityException) {
            Logger.errorWithThrowable(
                "DeviceDataEntityRepository",
                "getLatestStringMetaForType: Security Exception: ",
                exception
            )
            FirebaseCrashlytics.getInstance().recordException(exception)

            // Fall back to querying through the request dispatcher
            val queryRemoteParams = buildQueryParams(
                tableName = "DeviceData",
                queryType = "GET",
                selection = "type = ?",
                selectionArgs = arrayOf(type.toString()),
                sortOrder = "createdTime DESC",
                limit = "1"
            )
            try {
                val result = runBlocking {
                    RequestDispatcher.dispatchRequest(queryRemoteParams)
                }
                // The safe cast together with orEmpty turns any non-String reply into an empty
                // list instead of an exception.
                val data = (result as? String)?.let {
                    val collectionsType: Type =
                        TypeToken.getParameterized(ArrayList::class.java, DeviceDataEntity::class.java).type
                    Gson().fromJson<ArrayList<DeviceDataEntity>>(it, collectionsType)
                }.orEmpty()
                return data.getOrNull(0)?.stringMeta
            } catch (e: Exception) {
                Logger.errorWithThrowable(
                    "DeviceDataEntityRepository",
                    "getLatestStringMetaForType: Exception occurred",
                    e
                )
                FirebaseCrashlytics.getInstance().recordException(e)
                return null
            }
        }
    }

    /**
     * Removes the single oldest row of the type. The subquery orders rows by createdTime ascending
     * and keeps one id, so at most one row matches. The fallback returns the reply as an Int, or 0
     * if dispatching throws.
     */
    override fun deleteFirstEntryOfType(
        type: Int
    ): Int {
        try {
            return repository.deleteFirstEntryOfType(type)
        } catch (exception: SecurityException) {
            Logger.errorWithThrowable(
                "DeviceDataEntityRepository",
                "deleteFirstEntryOfType: Security Exception: ",
                exception
            )
            // Unlike getLatestStringMeta, which calls Crashlytics directly, the remaining
            // fallbacks report through logFailureThrowable with a handled-failure descriptor
            // naming the operation.
            logFailureThrowable(
                "deleteFirstEntryOfType: ${exception.message}",
                exception,
                handledRuntimeExceptionFailure(
                    "DeviceDataEntityRepository",
                    "Device Data Entity Repo",
                    "deleteFirstEntryOfType"
                )
            )

            val queryRemoteParams = buildQueryParams(
                tableName = "DeviceData",
                queryType = "DELETE",
                selection = "id IN (SELECT id FROM DeviceData where type = ? ORDER BY createdTime ASC LIMIT 1)",
                selectionArgs = arrayOf(type.toString())
            )
            try {
                val result = runBlocking {
                    RequestDispatcher.dispatchRequest(queryRemoteParams)
                }
                // resultAsInt is the commons toInt imported under an alias, because app.sync.toInt
                // is also imported by that name.
                return resultAsInt(result)
            } catch (e: Exception) {
                Logger.errorWithThrowable(
                    "DeviceDataEntityRepository",
                    "deleteFirstEntryOfType: Exception occurred: ",
                    e
                )
                return 0
            }
        }
    }

    /**
     * Returns unsynced rows whose type is in the list, sorted by type and then by createdTime
     * ascending. This fallback has no inner catch around the dispatch or the decoding.
     */
    override fun getDataToBeSynced(types: List<Int>): List<DeviceDataEntity> {
        try {
            return repository.getDataToBeSynced(types).orEmpty()
        } catch (exception: SecurityException) {
            Logger.errorWithThrowable(
                "DeviceDataEntityRepository",
                "getDataToBeSyncedForTypes: Security Exception: ",
                exception
            )
            logFailureThrowable(
                "getDataToBeSyncedForTypes: ${exception.message}",
                exception,
                handledRuntimeExceptionFailure(
                    "DeviceDataEntityRepository",
                    "Device Data Entity Repo",
                    "getDataToBeSyncedForTypes"
                )
            )

            // Builds one placeholder per type after the fixed synced placeholder. For example,
            // types [3, 7] give two placeholders inside the IN list, and args becomes ["0", "3",
            // "7"].
            val whereClause = appendPlaceholders(StringBuilder("synced = ? AND type IN ("), types.size)
                .append(')').toString()
            // "0" must come first because the synced placeholder precedes the type placeholders in
            // the where clause.
            var args = mutableListOf("0")
            types.forEach { args.add(it.toString()) }
            val queryRemoteParams = buildQueryParams(
                tableName = "DeviceData",
                queryType = "GET",
                projection = null,
                selection = whereClause,
                selectionArgs = args.toTypedArray(),
                sortOrder = "type, createdTime ASC",
            )
            val result = runBlocking {
                RequestDispatcher.dispatchRequest(queryRemoteParams)
            }
            return (result as? String)?.let {
                val collectionsType: Type =
                    TypeToken.getParameterized(ArrayList::class.java, DeviceDataEntity::class.java).type
                Gson().fromJson<ArrayList<DeviceDataEntity>>(it, collectionsType)
            }.orEmpty()
        }
    }

    /**
     * The fallback sets synced to 1 on the row with this id. It returns the converted reply, or 0
     * when the conversion yields null.
     */
    override fun markSynced(id: Int): Int {
        try {
            return repository.markSynced(id)
        } catch (exception: SecurityException) {
            Logger.errorWithThrowable(
                "DeviceDataEntityRepository",
                "updateAsSyncedForEntry: Security Exception: ",
                exception
            )
            logFailureThrowable(
                "updateAsSyncedForEntry: ${exception.message}",
                exception,
                handledRuntimeExceptionFailure(
                    "DeviceDataEntityRepository",
                    "Device Data Entity Repo",
                    "updateAsSyncedForEntry"
                )
            )
            val queryRemoteParams = buildQueryParams(
                tableName = "DeviceData",
                queryType = "UPDATE_VALUE",
                projection = null,
                selection = "id = ?",
                selectionArgs = arrayOf(id.toString()),
                contentValues = ContentValues().apply {
                    put("synced", 1)
                }
            )
            val result = runBlocking {
                RequestDispatcher.dispatchRequest(queryRemoteParams)
            }
            return toInt(result) ?: 0
        }
    }

    override fun insert(model: DeviceDataEntity): Long {
        // insert has no SecurityException handling, so any exception from the backend reaches the
        // caller.
        return repository.insert(model)
    }

    /**
     * Arguments bind in order to synced, type and createdTime. For example, type 4 with
     * uptimeMillis 5000 targets synced type-4 rows created before 5000. The fallback returns the
     * converted count, or 0 when the conversion gives null.
     */
    override fun deleteSyncedBefore(
        type: Int,
        uptimeMillis: Long
    ): Int {
        try {
            return repository.deleteSyncedBefore(type, uptimeMillis)
        } catch (exception: SecurityException) {
            Logger.errorWithThrowable(
                "DeviceDataEntityRepository",
                "deleteSyncedForTypeBeforeTimestamp: Security Exception: ",
                exception
            )
            logFailureThrowable(
                "deleteSyncedForTypeBeforeTimestamp: ${exception.message}",
                exception,
                handledRuntimeExceptionFailure(
                    "DeviceDataEntityRepository",
                    "Device Data Entity Repo",
                    "deleteSyncedForTypeBeforeTimestamp"
                )
            )
            // Deletes the synced rows of the type whose createdTime is below uptimeMillis.
            val queryRemoteParams = buildQueryParams(
                tableName = "DeviceData",
                queryType = "DELETE",
                projection = null,
                selection = "synced = ? AND type = ? AND createdTime < ?",
                selectionArgs = arrayOf("1", type.toString(), uptimeMillis.toString())
            )
            val result = runBlocking {
                RequestDispatcher.dispatchRequest(queryRemoteParams)
            }
            return toInt(result) ?: 0
        }
    }

    /**
     * The fallback projects only createdTime for the type, newest first, limited to one row, so
     * the reply carries the latest timestamp. It returns null when dispatching throws or toLong
     * yields null.
     */
    override fun getLatestTimestamp(type: Int): Long? {
        try {
            return repository.getLatestTimestamp(type)
        } catch (exception: SecurityException) {
            Logger.errorWithThrowable(
                "DeviceDataEntityRepository",
                "getLatestEntryTimeStampForType: Security Exception: ",
                exception
            )
            logFailureThrowable(
                "getLatestEntryTimeStampForType: ${exception.message}",
                exception,
                handledRuntimeExceptionFailure(
                    "DeviceDataEntityRepository",
                    "Device Data Entity Repo",
                    "getLatestEntryTimeStampForType"
                )
            )

            val queryRemoteParams = buildQueryParams(
                tableName = "DeviceData",
                queryType = "GET_ROW_COUNT",
                projection = arrayOf("createdTime"),
                selection = "type = ?",
                selectionArgs = arrayOf(type.toString()),
                sortOrder = "createdTime DESC",
                limit = "1",
            )
            try {
                val result = runBlocking {
                    RequestDispatcher.dispatchRequest(queryRemoteParams)
                }
                return toLong(result)
            } catch (e: Exception) {
                Logger.errorWithThrowable(
                    "DeviceDataEntityRepository",
                    "getLatestEntryTimeStampForType: Exception occurred",
                    e
                )
                return null
            }
        }
    }

    /**
     * The fallback counts distinct ids among rows with synced = 0. It returns 0L when the reply
     * cannot be converted to a Long.
     */
    override fun getPendingCount(): Long {
        try {
            return repository.getPendingCount()
        } catch (exception: SecurityException) {
            Logger.errorWithThrowable(
                "DeviceDataEntityRepository",
                "getDataToBeSyncedCount: Security Exception: ",
                exception
            )
            logFailureThrowable(
                "getDataToBeSyncedCount: ${exception.message}",
                exception,
                handledRuntimeExceptionFailure(
                    "DeviceDataEntityRepository",
                    "Device Data Entity Repo",
                    "getDataToBeSyncedCount"
                )
            )

            val queryRemoteParams = buildQueryParams(
                tableName = "DeviceData",
                queryType = "GET_ROW_COUNT",
                projection = arrayOf("COUNT(DISTINCT id)"),
                selection = "synced = ?",
                selectionArgs = arrayOf("0")
            )
            val result = runBlocking {
                RequestDispatcher.dispatchRequest(queryRemoteParams)
            }
            return toLong(result) ?: 0L
        }
    }

    /**
     * The complement of getDataToBeSynced: unsynced rows whose type is NOT in the list, with the
     * same ordering. For example, types [3] gives args ["0", "3"] and returns pending rows of
     * every other type.
     */
    override fun getDataPending(types: List<Int>): List<DeviceDataEntity> {

        try {
            return repository.getDataPending(types).orEmpty()
        } catch (exception: SecurityException) {
            Logger.errorWithThrowable(
                "DeviceDataEntityRepository",
                "getDataPendingToBeSynced: Security Exception: ",
                exception
            )
            logFailureThrowable(
                "getDataPendingToBeSynced: ${exception.message}",
                exception,
                handledRuntimeExceptionFailure(
                    "DeviceDataEntityRepository",
                    "Device Data Entity Repo",
                    "getDataPendingToBeSynced"
                )
            )

            // Uses the same placeholder construction as getDataToBeSynced, so each type needs
            // exactly one "?" to keep the args aligned.
            val whereClause = appendPlaceholders(StringBuilder("synced = ? AND type NOT IN ("), types.size)
                .append(')').toString()
            var args = mutableListOf("0")
            types.forEach { args.add(it.toString()) }
            val queryRemoteParams = buildQueryParams(
                tableName = "DeviceData",
                queryType = "GET",
                projection = null,
                selection = whereClause,
                selectionArgs = args.toTypedArray(),
                sortOrder = "type, createdTime ASC",
            )
            val result = runBlocking {
                RequestDispatcher.dispatchRequest(queryRemoteParams)
            }
            // Decoded the same way as the other GET fallbacks, so a non-String reply yields an
            // empty list.
            return (result as? String)?.let {
                val collectionsType: Type =
                    TypeToken.getParameterized(ArrayList::class.java, DeviceDataEntity::class.java).type
                Gson().fromJson<ArrayList<DeviceDataEntity>>(it, collectionsType)
            }.orEmpty()
        }

    }
}
