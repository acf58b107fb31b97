/*
 * Stores objects of type T as one JSON column through a ContentProvider; subclasses supply the
 * URIs, column and log tag. Each write serializes the object with Gson and sends it through the
 * ContentResolver. On a SecurityException it logs and reports the failure, then sends the same
 * JSON as a query-params request through RequestDispatcher. Any other failure is logged and
 * reported, and the method returns its empty result, null or 0.
 */
package io.selvarex.commons.contentproviderhelper

import android.content.ContentValues
import android.content.Context
import android.net.Uri

import com.google.gson.Gson

import io.selvarex.commons.RequestDispatcher
import io.selvarex.commons.buildQueryParams
import io.selvarex.commons.toInt
import io.selvarex.commons.withId

import app.analytics.core.handledRuntimeExceptionFailure
import app.logging2.Logger
import app.sync.logFailureThrowable

abstract class BaseContentProviderHelper<T> {
    /**
     * Target of every update, and the base URI that the fallback insert's returned id is appended
     * to.
     */
    abstract val contentUri: Uri
    protected abstract val baseUri: String
    protected abstract val subgroupName: String
    protected abstract val columnName: String
    protected abstract val logTag: String

    open suspend fun insert(context: Context, data: T): Uri? {
        // Serialization runs outside the try, so a Gson failure reaches the caller instead of
        // being logged.
        val jsonData = Gson().toJson(data)
        try {
            val values = ContentValues()
            values.put(columnName, jsonData)
            // Inserts go to the subgroup path under baseUri, not to contentUri.
            return context
                .contentResolver
                .insert(
                    Uri.parse("$baseUri/subgroup/$subgroupName"),
                    values
                )
        } catch (securityException: SecurityException) {
            Logger.errorWithThrowable(logTag, "insert: SecurityException occurred: ", securityException)
            logFailureThrowable(
                "insert: " + securityException.message,
                securityException,
                handledRuntimeExceptionFailure("$logTag", "Content Provider", "Base Content Provider Helper")
            )
            // Without provider access, the insert is dispatched as a request instead
            val params  = buildQueryParams(
                tableName = columnName, queryType = "INSERT", jsonExtras = jsonData
            )
            // The sibling catch below does not catch exceptions thrown inside this catch block, so
            // the dispatch needs its own try. A failure here falls through to return null.
            try {
                return withId(contentUri, RequestDispatcher.dispatchRequest(params))
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "insert: Exception occurred: ", e)
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "insert: Exception occurred: ", e)
            logFailureThrowable(
                "insert: " + e.message,
                e,
                handledRuntimeExceptionFailure("$logTag", "Content Provider", "Base Content Provider Helper")
            )
        }
        return null
    }

    open suspend fun update(context: Context, data: T): Int {
        val jsonData = Gson().toJson(data)
        try {
            val values = ContentValues()
            values.put(columnName, jsonData)
            // With null selection and args, the update applies to whatever rows contentUri
            // addresses, and the result is the resolver's affected-row count.
            return context.contentResolver.update(contentUri, values, null, null)
        } catch (securityException: SecurityException) {
            Logger.errorWithThrowable(
                logTag, "update: SecurityException occurred: ",
                securityException
            )
            logFailureThrowable(
                "update: " + securityException.message, securityException,
                handledRuntimeExceptionFailure(logTag, "Content Provider", "Base Content Provider Helper")
            )
            // Without provider access, the update is dispatched as a request instead
            val params  = buildQueryParams(
                tableName = columnName,
                queryType = "UPDATE",
                jsonExtras = jsonData,
            )
            try {
                // toInt turns the dispatcher's reply into the count. If this throws, the method
                // returns 0.
                return toInt((RequestDispatcher.dispatchRequest(params)))
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "update: Exception occurred: ", e)
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "update: Exception occurred: ", e)
            logFailureThrowable(
                "update: " + e.message, e,
                handledRuntimeExceptionFailure(logTag, "Content Provider", "Base Content Provider Helper")
            )
        }
        // Reached only after a logged failure, so 0 also covers a failed fallback.
        return 0
    }
}
