/*
 * Reads and changes telemetry device-data rows through the Android ContentResolver, using Uris
 * built from one authority and the DEVICE_DATA path. Callers fetch unsynced rows (all types but
 * some, or only chosen types) and their count, then mark each sent row synced by id, and later
 * prune synced rows older than a cutoff or drop the oldest row of a type. Row lists are built by
 * readEntity, which parses the data column from JSON with Gson. Every provider call logs and
 * rethrows SecurityException, but logs and swallows any other exception and returns what it has
 * gathered or a zero or null fallback.
 */
package io.esper.telemetry.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.google.gson.Gson

import io.esper.telemetry.models.DeviceData

import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import app.sync.isNonZero
import io.selvarex.commons.contentproviderhelper.BaseContentProviderHelper
import io.selvarex.commons.contentproviderhelper.appendPlaceholders

/**
 * Being an object, one instance holds the Uri strings for all callers, and each method below
 * builds its Uri from baseUri plus a subgroup path segment.
 */
internal object DeviceDataEntityContentProviderHelper : BaseContentProviderHelper<DeviceDataEntity>() {
    override val logTag: String
        get() = "DeviceDataEntityContentProviderHelper"

    /**
     * Feeds baseUri, so changing it sends every call in this object to a different provider.
     */
    val authority = "io.esper.telemetry.provider"
    override val columnName = "DEVICE_DATA"
    /**
     * Joins the content scheme, the authority and columnName, so every Uri here starts with the
     * DEVICE_DATA path and renaming columnName changes all of them.
     */
    override val baseUri: String = "content://$authority/$columnName"
    override val contentUri: Uri = Uri.parse(baseUri)
    override val subgroupName: String
        get() = "id"


    /**
     * Maps the cursor's current row, so the caller must move the cursor onto a row first. Columns
     * are looked up by name: a missing createdTime or type reads as 0, a missing stringMeta as
     * null and a missing synced as false. A missing data, topic or id column throws
     * IllegalArgumentException, which the query methods catch as a general Exception.
     */
    suspend fun readEntity(cursor: Cursor): DeviceDataEntity {
        var columnIndex = cursor.getColumnIndex("createdTime")
        val createdTime = if (columnIndex != -1) cursor.getLong(columnIndex) else 0

        columnIndex = cursor.getColumnIndex("type")
        val type = if (columnIndex != -1) cursor.getInt(columnIndex) else 0

        columnIndex = cursor.getColumnIndex("data")
        // The data column holds JSON that Gson turns into DeviceData, and a new Gson instance is
        // made for each row.
        val data = if (columnIndex != -1) Gson().fromJson(cursor.getString(columnIndex), DeviceData::class.java)
        else throw IllegalArgumentException("Device Data not found in DB")

        columnIndex = cursor.getColumnIndex("stringMeta")
        val stringMeta = if (columnIndex != -1) cursor.getString(columnIndex) else null

        columnIndex = cursor.getColumnIndex("topic")
        val topic = if (columnIndex != -1) cursor.getString(columnIndex)
        else throw IllegalArgumentException("Topic not found in DB")

        columnIndex = cursor.getColumnIndex("id")
        val id = if (columnIndex != -1) cursor.getInt(columnIndex)
        else throw IllegalArgumentException("Id field not found in DB")

        columnIndex = cursor.getColumnIndex("synced")
        // A stored integer is mapped to a Boolean through isNonZero(). Writers in this file store
        // 1 for synced, and the sync queries select 0 for unsynced.
        val synced = if (columnIndex != -1 ) isNonZero(cursor.getInt(columnIndex)) else false

        return DeviceDataEntity(
            createdTime = createdTime,
            type = type,
            data = data,
            stringMeta = stringMeta,
            topic = topic,
            id = id,
            synced = synced
        )
    }

    suspend fun getDataPendingToBeSynced(context: Context, avoidTypes:List<Int>): List<DeviceDataEntity>{
        // appendPlaceholders is given the number of avoided types, and the clause is closed with
        // ')' afterwards; for avoidTypes [3, 7] that count is 2.
        val selection = appendPlaceholders(StringBuilder("synced = ? AND type NOT IN ("), avoidTypes.size).append(')').toString()

        // The arguments bind in order: the synced value "0" first, then each type in list order,
        // so [3, 7] gives ["0", "3", "7"] and must stay aligned with the placeholders above.
        val selectionArgs = mutableListOf<String>("0").apply { avoidTypes.forEach { add(it.toString()) } }

        val list = arrayListOf<DeviceDataEntity>()
        var cursor: Cursor? = null
        try{
            // The sync_data segment is added to baseUri for the list queries, while other methods
            // use sync_count, an id, a type or a timestamp as the segment.
            val uri = Uri.parse("$baseUri/subgroup/sync_data")
            // A null projection returns every column, which readEntity needs. ASC applies only to
            // createdTime and type sorts ascending by default, so rows come grouped by type and
            // oldest first within each type.
            cursor = context.contentResolver.query(uri, null, selection, selectionArgs.toTypedArray(), "type, createdTime ASC")
            // A null cursor is skipped, leaving the list empty.
            cursor?.let {
                if (cursor.moveToFirst()) {
                    do {
                        val deviceDataEntity = readEntity(cursor)
                        // Rows are added one at a time, so if readEntity throws partway, the
                        // general catch leaves the rows read so far in the returned list.
                        list.add(deviceDataEntity)
                    } while (cursor.moveToNext())
                }
            }
        }
        catch (e: SecurityException){
            // SecurityException must be caught before the general Exception clause, which would
            // otherwise swallow it; here it is reported and then passed on to the caller.
            logFailureThrowable("getDataPendingToBeSynced: ${e.message}", e, handledRuntimeExceptionFailure(tag = "MemoryUtils", feature = "Content Provider", detail = "Device Data Entity Content Provider"))
            throw e
        }
        catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "getDataPendingToBeSynced: Exception: ", e)
            logFailureThrowable("getDataPendingToBeSynced: ${e.message}", e, handledRuntimeExceptionFailure(tag = "MemoryUtils", feature = "Content Provider", detail = "Device Data Entity Content Provider"))
        } finally {
            // Closing in finally releases the cursor on success, on a swallowed failure and on the
            // rethrown SecurityException alike.
            cursor?.close()
        }

        return list

    }

    /**
     * Same query as getDataPendingToBeSynced with IN instead of NOT IN, so only unsynced rows of
     * the listed types come back, in the same type-then-age order.
     */
    suspend fun getDataToBeSyncedForTypes(context: Context, types: List<Int>): List<DeviceDataEntity> {
        val selection = appendPlaceholders(StringBuilder("synced = ? AND type IN ("), types.size).append(')').toString()

        val selectionArgs = mutableListOf<String>("0").apply { types.forEach { add(it.toString()) } }

        val list = arrayListOf<DeviceDataEntity>()
        var cursor: Cursor? = null
        try{
            val uri = Uri.parse("$baseUri/subgroup/sync_data")
            cursor = context.contentResolver.query(uri, null, selection, selectionArgs.toTypedArray(), "type, createdTime ASC")
            cursor?.let {
                if (cursor.moveToFirst()) {
                    do {
                        val deviceDataEntity = readEntity(cursor)
                        list.add(deviceDataEntity)
                    } while (cursor.moveToNext())
                }
            }
        }
        catch (e: SecurityException){
            logFailureThrowable("getDataToBeSyncedForTypes: ${e.message}", e, handledRuntimeExceptionFailure(tag = "MemoryUtils", feature = "Content Provider", detail = "Device Data Entity Content Provider"))
            throw e
        }
        catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "getDataPendingToBeSynced: Exception: ", e)
            logFailureThrowable("getDataToBeSyncedForTypes: ${e.message}", e, handledRuntimeExceptionFailure(tag = "MemoryUtils", feature = "Content Provider", detail = "Device Data Entity Content Provider"))
        } finally {
            cursor?.close()
        }

        return list

    }

    suspend fun getDataToBeSyncedCount(context: Context):Long {
        // Counts distinct ids among unsynced rows, so rows sharing an id count once; the result is
        // one row with one column, read at index 0.
        val projection = arrayOf("COUNT(DISTINCT id)")
        val selection = "synced = ?"
        val selectionArgs = arrayOf("0")
        var data = 0L

        var cursor: Cursor? = null
        try{
            val uri = Uri.parse("$baseUri/subgroup/sync_count")
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            // A null cursor leaves data at 0; if moveToFirst finds no row, getLong throws and the
            // general catch keeps the 0.
            cursor?.moveToFirst()

            data = cursor?.getLong(0)?:0
        }
         catch (e: SecurityException){
            logFailureThrowable("getDataToBeSyncedCount: ${e.message}", e, handledRuntimeExceptionFailure(tag = "MemoryUtils", feature = "Content Provider", detail = "Device Data Entity Content Provider"))
            throw e
        }
        catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "getDataToBeSyncedCount: Exception: ", e)
            logFailureThrowable("getDataToBeSyncedCount: ${e.message}", e, handledRuntimeExceptionFailure(tag = "MemoryUtils", feature = "Content Provider", detail = "Device Data Entity Content Provider"))
         }
        finally {
            cursor?.close()
        }

        return data
    }


    /**
     * Sets synced to 1 for rows with this id, the value readEntity maps to true and the sync
     * queries leave out. Returns the provider's count of updated rows; a swallowed failure also
     * yields 0, so callers cannot tell it apart from an id that matched nothing.
     */
    suspend fun updateAsSyncedForEntry(context: Context, id: Int): Int {
        val selection = "id = ?"
        val selectionArgs = arrayOf(id.toString())
        val values = ContentValues().apply {
            put("synced", 1)
        }
        try {
            val uri = Uri.parse("$baseUri/subgroup/${id}")
            return context.contentResolver.update(uri, values, selection, selectionArgs)
        }
        catch (e: SecurityException) {
            logFailureThrowable("updateAsSyncedForEntry: ${e.message}", e, handledRuntimeExceptionFailure(tag = "MemoryUtils", feature = "Content Provider", detail = "Device Data Entity Content Provider"))
            throw e
        }
        catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "updateAsSyncedForEntry: Exception: ", e)
            logFailureThrowable("updateAsSyncedForEntry: ${e.message}", e, handledRuntimeExceptionFailure(tag = "MemoryUtils", feature = "Content Provider", detail = "Device Data Entity Content Provider"))
        }
        return 0

    }



    /**
     * Only rows strictly older than timestamp are removed, so a row with createdTime equal to it
     * is kept. The selection filters on synced state, type and time.
     */
    suspend fun deleteSyncedForTypeBeforeTimestamp(context: Context, type: Int, timestamp: Long): Int {
        try {
            // The arguments bind in order to synced, type and createdTime: for type 4 and
            // timestamp 1000 they are ["1", "4", "1000"], so only synced type-4 rows created at
            // 999 or earlier are deleted.
            val uri = Uri.parse("$baseUri/subgroup/${timestamp}")
            return context.contentResolver.delete(
                uri,
                "synced = ? AND type = ? AND createdTime < ?",
                arrayOf("1", type.toString(), timestamp.toString())
            )
        } catch (e: SecurityException) {
            logFailureThrowable(
                "deleteSyncedForTypeBeforeTimestamp: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    tag = "MemoryUtils",
                    feature = "Content Provider",
                    detail = "Device Data Entity Content Provider"
                )
            )
            throw e
        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "deleteSyncedForTypeBeforeTimestamp: Exception: ", e)
            logFailureThrowable(
                "deleteSyncedForTypeBeforeTimestamp: ${e.message}", e, handledRuntimeExceptionFailure(
                    tag = "MemoryUtils",
                    feature = "Content Provider",
                    detail = "Device Data Entity Content Provider"
                )
            )
        }
        // Reached only after a non-security failure, so a 0 result means either nothing matched or
        // the delete failed.
        return 0
    }

    suspend fun deleteFirstEntryOfType(context: Context, type: Int): Int {
        // The subquery picks exactly one id, the oldest row of the given type, so at most one row
        // is deleted even when several rows share that createdTime. It names the DEVICE_DATA table
        // directly, so it must be kept in step with columnName.
        val selection = "id IN (SELECT id FROM DEVICE_DATA where type = ? ORDER BY createdTime ASC LIMIT 1)"
        val selectionArgs = arrayOf(type.toString())
        try {
            val uri = Uri.parse("$baseUri/subgroup/${type}")
            // The selection does not test synced, so the oldest row of the type is removed whether
            // or not it has been sent. Returns the provider's deleted count, or 0 after a
            // swallowed failure.
            return context.contentResolver.delete(uri, selection, selectionArgs)
        } catch (e: SecurityException) {
            logFailureThrowable(
                "deleteFirstEntryOfType: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    tag = "MemoryUtils",
                    feature = "Content Provider",
                    detail = "Device Data Entity Content Provider"
                )
            )
            throw e
        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "deleteFirstEntryOfType: Exception occurred: ", e)
            logFailureThrowable(
                "deleteFirstEntryOfType: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    tag = "MemoryUtils",
                    feature = "Content Provider",
                    detail = "Device Data Entity Content Provider"
                )
            )
            return 0
        }
    }

    /**
     * Returns the createdTime of the newest row of this type, whatever its synced state. Returns
     * null when no row matches, when the cursor is null, or after a non-security failure.
     */
    suspend fun getLatestEntryTimeStampForType(context: Context, type: Int): Long? {
        val projection = arrayOf("createdTime")
        val selection = "type = ?"
        val selectionArgs = arrayOf(type.toString())
        // the LIMIT is passed along with the sort order so only the newest row is returned
        val sortOrder = "createdTime DESC LIMIT 1"
        var cursor: Cursor? = null
        var firstTimestamp: Long?

        try {
            val uri = Uri.parse("$baseUri/subgroup/${type}")
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
            firstTimestamp = cursor?.let {
                if (it.moveToFirst()) {
                    // Index 0 is createdTime, the only projected column.
                    cursor.getLong(0)
                }
                else null
            }
        } catch (e: SecurityException) {
            logFailureThrowable(
                "getLatestEntryTimeStampForType: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    tag = "MemoryUtils",
                    feature = "Content Provider",
                    detail = "Device Data Entity Content Provider"
                )
            )
            throw e
        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "getLatestEntryTimeStampForType: Exception occurred: ", e)
            logFailureThrowable(
                "getLatestEntryTimeStampForType: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    tag = "MemoryUtils",
                    feature = "Content Provider",
                    detail = "Device Data Entity Content Provider"
                )
            )
            // Assigning here keeps firstTimestamp definitely assigned on every path that reaches
            // the return, as Kotlin requires for a var declared without a value.
            firstTimestamp = null
        } finally {
            cursor?.close()
        }

        return firstTimestamp
    }

    /**
     * The same newest-row lookup as getLatestEntryTimeStampForType, but it reads stringMeta. Null
     * means no matching row, a null cursor or a swallowed failure.
     */
    suspend fun getLatestStringMetaForType(context: Context, type: Int): String? {
        val projection = arrayOf("stringMeta")
        val selection = "type = ?"
        val selectionArgs = arrayOf(type.toString())
        val sortOrder = "createdTime DESC LIMIT 1"
        var cursor: Cursor? = null
        var firstStringMeta: String?

        try {
            val uri = Uri.parse("$baseUri/subgroup/${type}")
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
            firstStringMeta = cursor?.let {
                if (it.moveToFirst()) {
                    // Index 0 is stringMeta, the only projected column.
                    cursor.getString(0)
                }
                else null
            }
        } catch (e: SecurityException) {
            logFailureThrowable(
                "getLatestStringMetaForType: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    tag = "MemoryUtils",
                    feature = "Content Provider",
                    detail = "Device Data Entity Content Provider"
                )
            )
            throw e
        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "getLatestStringMetaForType: Exception occurred: ", e)
            logFailureThrowable(
                "getLatestStringMetaForType: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    tag = "MemoryUtils",
                    feature = "Content Provider",
                    detail = "Device Data Entity Content Provider"
                )
            )
            // As in the timestamp lookup, this assignment keeps the var definitely assigned before
            // the return.
            firstStringMeta = null
        } finally {
            cursor?.close()
        }

        return firstStringMeta
    }

}
