/*
 * Reads schema records from a content provider table and turns each cursor row into a SchemasData.
 * getSchema first queries the provider by endpoint URL and schema name and reads the first
 * matching row through readSchemasData. If the provider refuses access with a SecurityException,
 * it sends the same selection through RequestDispatcher and decodes the JSON reply with Gson
 * instead. The URI, table name and key column are fixed constants that feed the overrides the base
 * helper reads. Caught failures are logged and turned into a null result, and the cursor is closed
 * on every return.
 */
package io.esper.avroserialization.db

import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailureThrowable
import app.logging2.Logger.errorWithThrowable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.selvarex.commons.buildQueryParams
import io.selvarex.commons.RequestDispatcher
import io.selvarex.commons.contentproviderhelper.BaseContentProviderHelper

object SchemaDataContentProviderHelper : BaseContentProviderHelper<SchemasData>() {

    override val logTag get() = LOG_TAG

    override val columnName get() = TABLE_NAME
    override val subgroupName get() = ID_COLUMN

    /**
     * Builds a SchemasData from the cursor's current row, so the caller must already have moved
     * the cursor onto a row. Each of the four required columns throws IllegalArgumentException
     * when it is missing, while schema_holder and endpoint_URL become null if their columns are
     * absent.
     */
    suspend fun readSchemasData(cursor: Cursor): SchemasData {
        val idIndex = cursor.getColumnIndex("schema_id")
        if (idIndex == -1) throw IllegalArgumentException("Id field is absent in DB")
        val id = cursor.getInt(idIndex)

        val schemaNameIndex = cursor.getColumnIndex("schema_name")
        if (schemaNameIndex == -1) throw IllegalArgumentException("schema_name is absent in DB")
        val schemaName = cursor.getString(schemaNameIndex)

        val registryIdIndex = cursor.getColumnIndex("schemaRegistery_ID")
        if (registryIdIndex == -1) throw IllegalArgumentException("schemaRegistery_ID is absent in DB")
        val schemaRegistryId = cursor.getInt(registryIdIndex)

        val schemaStringIndex = cursor.getColumnIndex("SchemaString")
        if (schemaStringIndex == -1) throw IllegalArgumentException("SchemaString is absent in DB ")
        val schemaString = cursor.getString(schemaStringIndex)

        val schemaHolderIndex = cursor.getColumnIndex("schema_holder")
        val schemaHolder = if (schemaHolderIndex != -1) cursor.getString(schemaHolderIndex) else null

        val endpointURLIndex = cursor.getColumnIndex("endpoint_URL")
        val endpointURL = if (endpointURLIndex != -1) cursor.getString(endpointURLIndex) else null

        return SchemasData(
            id,
            schemaName,
            schemaRegistryId,
            schemaString,
            schemaHolder,
            endpointURL
        )
    }

    override val contentUri
        get() = CONTENT_URI
    override val baseUri: String
        get() = CONTENT_URL

    val authority: String
        get() = AUTHORITY

    private const val AUTHORITY: String = "io.esper.avro_schema.provider"
    private const val TABLE_NAME = "schema_data_table"
    private const val ID_COLUMN = "schema_id"
    /**
     * Joins the content scheme, the authority and the table name, and getSchema appends
     * /subgroup/endpoint_URL to this base.
     */
    private val CONTENT_URL = "content://$authority/$columnName"
    private val CONTENT_URI: Uri = Uri.parse(CONTENT_URL)
    private const val LOG_TAG = "SchemaDataContentProviderHelper"

    suspend fun getSchema(context: Context, endpointUrl: String, schemaName: String): SchemasData? {
        var cursor: Cursor? = null
        try {
            val selection = "endpoint_URL = ? AND schema_name = ?"
            val selectionArgs = arrayOf(endpointUrl, schemaName)
            try {
                val uriString = "$baseUri/subgroup/endpoint_URL"
                val uri = Uri.parse(uriString)
                cursor = context.contentResolver.query(uri, null, selection, selectionArgs, null)
                // Only the first row is read, so any further matches are ignored, and an empty or
                // null cursor gives null.
                return if (cursor?.moveToFirst() == true) readSchemasData(cursor) else null
            } catch (e: SecurityException) {
                logFailureThrowable("getSchema: ${e.message}",e, handledRuntimeExceptionFailure(logTag,"Content Provider","Schema Data Content Provider"))
                // The provider denied access, so the same query is sent as a request instead
                val queryParams = buildQueryParams(
                    columnName, "GET", selection = selection, selectionArgs = selectionArgs
                )

                try {
                    return when (val result = RequestDispatcher.dispatchRequest(queryParams)) {
                        is String -> {
                            // Gson needs the parameterized ArrayList<SchemasData> type to build
                            // SchemasData elements. A null parse result becomes an empty list, so
                            // an empty reply also gives null.
                            val listType = TypeToken.getParameterized(ArrayList::class.java, SchemasData::class.java).type
                            val list: List<*> = Gson().fromJson<ArrayList<SchemasData>>(result, listType) ?: emptyList<SchemasData>()
                            list.getOrNull(0) as? SchemasData
                        }
                        else -> {
                            // Any reply that is not a String gives null.
                            emptyList<SchemasData>().getOrNull(0)
                        }
                    }
                } catch (e: Exception) {
                    errorWithThrowable(logTag, "getByPrimaryKey: Exception occurred", e)
                    return null
                }
            } catch (e: Exception) {
                // Other failures, including a missing required column in readSchemasData, are
                // logged and give null.
                errorWithThrowable(logTag, "getById: Exception occurred: ", e)
                logFailureThrowable("getSchema: ${e.message}",e, handledRuntimeExceptionFailure(logTag,"Content Provider","Schema Data Content Provider"))
                return null
            }
        } finally {
            // Runs on every return path, including the fallback request path, so the cursor is
            // always released.
            cursor?.close()
        }
    }

}
