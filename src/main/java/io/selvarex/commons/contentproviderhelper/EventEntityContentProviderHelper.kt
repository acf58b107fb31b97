/*
 * Reads, counts and deletes analytics event rows exposed by a content provider, turning each
 * cursor row into an EventEntity. Each public method first calls the ContentResolver on a URI
 * built from baseUri. If that call throws SecurityException, the same request is rebuilt as query
 * parameters and sent through RequestDispatcher, and its reply is converted. Any other exception
 * is logged and reported, then becomes an empty list or zero, so these methods do not throw to
 * callers. getAllPaged returns rows with ids above a start value in ascending order, and
 * deleteSyncTillId removes rows with ids at or below a value, so a batch's last id can serve as
 * both the next start and the delete bound.
 */
package io.selvarex.commons.contentproviderhelper

import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailureThrowable
import app.sync.toLong
import app.logging2.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.esper.analytics.db.EventConverters
import io.esper.analytics.db.EventEntity
import io.selvarex.commons.RequestDispatcher
import io.selvarex.commons.buildQueryParams
import io.selvarex.commons.toInt

object EventEntityContentProviderHelper :
    BaseContentProviderHelper<EventEntity>(){

    override val logTag = "EventEntityContentProvider"

    /**
     * Used only to build baseUri; it has to match the provider's registered authority for the
     * resolver to find it.
     */
    val authority = "io.esper.goldeneye.provider"

    override val columnName = "Events"
    /**
     * Serves as the column in every selection, sort order and count expression here.
     */
    override val subgroupName = "id"
    override val baseUri = "content://${authority}/${columnName}"

    override val contentUri: Uri = Uri.parse(baseUri)

    /**
     * Reads only the row the cursor is positioned on and never moves it, so the caller controls
     * iteration. A missing timestamp, tag or eventType column throws IllegalArgumentException. A
     * missing feature, subFeature or eventData column gives null, a missing eventName gives an
     * empty string, and a missing id gives 0.
     */
    suspend fun fromCursor(cursor: Cursor): EventEntity {
        // A fresh converter is built for each row, so converting one row shares no state with
        // another.
        val eventConverters = EventConverters()
        val timeStampIndex = cursor.getColumnIndex("timestamp")
        val timeStamp = if (timeStampIndex != -1) {
            cursor.getLong(timeStampIndex)
        } else {
            throw IllegalArgumentException("time stamp field not found in DB")
        }
        val tagIndex = cursor.getColumnIndex("tag")
        val tag = if (tagIndex != -1) {
            cursor.getString(tagIndex)
        } else {
            throw IllegalArgumentException("tag field not found in DB")
        }
        val featureIndex = cursor.getColumnIndex("feature")
        val feature: String? = if (featureIndex != -1) {
            cursor.getString(featureIndex)
        } else {
            null
        }
        val subFeatureIndex = cursor.getColumnIndex("subFeature")
        val subFeature: String? = if (subFeatureIndex != -1) {
            cursor.getString(subFeatureIndex)
        } else {
            null
        }
        val eventTypeIndex = cursor.getColumnIndex("eventType")
        val eventTypeAsString = if (eventTypeIndex != -1) {
            cursor.getString(eventTypeIndex)
        } else {
            throw IllegalArgumentException("Event type not found in DB")
        }
        val eventType = eventConverters.stringToEventType(eventTypeAsString)
        val dataIndex = cursor.getColumnIndex("eventData")
        val eventData: Map<String, String>? = if (dataIndex != -1) {
            eventConverters.jsonToMap(cursor.getString(dataIndex))
        } else {
            null
        }
        val eventNameIndex = cursor.getColumnIndex("eventName")
        val eventName = if (eventNameIndex != -1) {
            cursor.getString(eventNameIndex)
        } else {
            ""
        }
        val idIndex = cursor.getColumnIndex("id")
        val id = if (idIndex != -1) {
            cursor.getInt(idIndex)
        } else {
            0
        }

        return EventEntity(
            timeStamp,
            tag,
            feature,
            subFeature,
            eventType,
            eventData,
            eventName,
            id
        )
    }

    /**
     * Returns the number of rows removed. For eventId 150 it deletes where "id <= ?" with argument
     * "150" at .../Events/subgroup/150. The result comes from the provider, from the dispatcher
     * reply, or is 0 after any error.
     */
    suspend fun deleteSyncTillId(context: Context, eventId: Int) : Int {
        val selection = "$subgroupName <= ?"
        val selectionArgs = arrayOf(eventId.toString())
        return try {
            context.contentResolver.delete(
                Uri.parse("$baseUri/subgroup/$eventId"), selection, selectionArgs
            )
        } catch (se: SecurityException) {
            // This catch sits before the general Exception catch because SecurityException is also
            // an Exception; swapping them would skip the dispatcher path.
            Logger.errorWithThrowable(logTag, "deleteSyncTillId: Security Exception: ", se)
            logFailureThrowable(
                "deleteSyncTillId: ${se.message}",
                se,
                handledRuntimeExceptionFailure(
                    logTag,
                    "Content Provider", "Event Entity Content Provider"
                )
            )

            // Provider access denied: send the request through the dispatcher instead
            val queryParams = buildQueryParams(
                columnName, "DELETE",
                selection = selection, selectionArgs = selectionArgs
            )
            // Errors on the dispatcher path are only logged here and are not passed to
            // logFailureThrowable.
            try {
                val response = RequestDispatcher.dispatchRequest(queryParams)
                toInt(response)
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "deleteSyncTillId: Exception occurred", e)
                0
            }

        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "deleteSyncTillId: Exception occurred: ", e)
            logFailureThrowable(
                "deleteSyncTillId: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    logTag,
                    "Content Provider", "Event Entity Content Provider"
                )
            )
            0
        }
    }

    /**
     * For start 100 and batchSize 50 it selects ids above 100, sorted ascending, and returns at
     * most 50 rows, such as 101 to 150. The limit is added to the sort-order string, which must
     * reach the provider's ORDER BY clause for it to apply.
     */
    suspend fun getAllPaged(context: Context, start: Int, batchSize: Int): List<EventEntity> {
        val selection = "$subgroupName > ?"
        val selectionArgs = arrayOf(start.toString())
        var cursor: Cursor? = null
        val list = mutableListOf<EventEntity>()
        try {
            // A null cursor skips the loop and returns the empty list.
            cursor = context.contentResolver.query(
                Uri.parse("$baseUri/subgroup/$start"),
                null, selection, selectionArgs,
                "$subgroupName ASC LIMIT $batchSize"
            )


            cursor?.let {
                // An empty cursor makes moveToFirst false, so no row is read.
                if (it.moveToFirst()) {
                    do {
                        // If fromCursor throws for some row, the general catch below returns the
                        // rows collected before that row.
                        val response = fromCursor(it)
                        list.add(response)
                    } while (it.moveToNext())
                }
                return list
            }
            return list
        } catch (se: SecurityException) {
            Logger.errorWithThrowable(logTag, "getAllPaged: Security Exception: ", se)
            logFailureThrowable(
                "getAllPaged: ${se.message}",
                se,
                handledRuntimeExceptionFailure(
                    logTag,
                    "Content Provider", "Event Entity Content Provider"
                )
            )
            // Provider access denied: send the request through the dispatcher instead
            val queryParams = buildQueryParams(
                columnName, "GET",
                selection = selection, selectionArgs = selectionArgs,
                sortOrder = "$subgroupName ASC", limit = batchSize.toString()
            )
            try {
                val response = RequestDispatcher.dispatchRequest(queryParams)
                // Only a String reply is parsed as JSON; any other reply type leaves the result
                // empty.
                val gotAllEntities = response is String

                var allEntities: List<EventEntity> = emptyList()

                if (gotAllEntities) {
                    val tokenType =
                        TypeToken.getParameterized(ArrayList::class.java, EventEntity::class.java)
                    // The ?: handles Gson returning null, for example on an empty string, so the
                    // method still returns a non-null list.
                    allEntities = Gson().fromJson<ArrayList<EventEntity>>(
                        response as String, tokenType.type
                    ) ?: emptyList()
                }
                Logger.debug(logTag, "getAllPaged: count from AIDL fallback: $allEntities")
                return allEntities
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "getByPackageName: Exception occurred", e)
                // Returns whatever rows were read before the SecurityException, usually none,
                // since the query itself threw.
                return list
            }

        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "getAllPaged: Exception occurred: ", e)
            logFailureThrowable(
                "getAllPaged: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    logTag,
                    "Content Provider", "Event Entity Content Provider"
                )
            )
            return list
        } finally {
            // Runs on every exit, including the returns inside try and both catches, so the cursor
            // is closed exactly once.
            cursor?.close()
        }
    }

    /**
     * Counts distinct ids by putting the COUNT expression in the projection. The provider has to
     * pass the projection into its SQL for this to work. A null cursor or a failed call gives 0.
     */
    public suspend fun getCount(context: Context): Long {
        val countColumn = "COUNT(DISTINCT $subgroupName)"
        val projection = arrayOf(countColumn)

        var cursor: Cursor? = null
        return try {
            cursor = context.contentResolver.query(
                contentUri, projection, null, null, null
            )

            // The result of moveToFirst is ignored, and getLong(0) reads the first column of the
            // single aggregate row.
            cursor?.moveToFirst()
            cursor?.getLong(0) ?: 0L

        } catch (se: SecurityException) {
            Logger.errorWithThrowable(logTag, "getCount: Security Exception: ", se)
            logFailureThrowable(
                "getCount: ${se.message}",
                se,
                handledRuntimeExceptionFailure(
                    logTag,
                    "Content Provider", "Event Entity Content Provider"
                )
            )
            // Provider access denied: send the request through the dispatcher instead
            val queryParams = buildQueryParams(
                columnName, "GET_ROW_COUNT", projection = projection
            )

            try {
                val response = RequestDispatcher.dispatchRequest(queryParams)
                Logger.debug(logTag, "getCount: count from AIDL fallback: $response")
                // A reply that toLong cannot convert gives null, which becomes 0.
                toLong(response) ?: 0L
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "getCount: Exception occurred", e)
                0L
            }

        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "getCount: Exception occurred: ", e)
            logFailureThrowable(
                "getCount: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    logTag,
                    "Content Provider", "Event Entity Content Provider"
                )
            )
            0L
        } finally {
            cursor?.close()
        }
    }
}
