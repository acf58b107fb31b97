package io.selvarex.commons.contentproviderhelper

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import androidx.core.net.toUri

import h.a.d.f_2

import io.selvarex.commons.RequestDispatcher
import io.selvarex.commons.buildQueryParams
import io.selvarex.commons.toInt
import io.selvarex.commons.withId

import app.analytics.core.FailureEvents
import app.base.logging.core.Logger
import app.base.analytics.sync.logFailureThrowable

abstract class BaseContentProviderHelper<T> {
    abstract val contentUri: Uri
    protected abstract val baseUri: String
    protected abstract val subgroupName: String
    protected abstract val columnName: String
    protected abstract val logTag: String

    /**
     * Returns null when the provider insert fails and the dispatched fallback fails too or is
     * never tried.
     */
    open suspend fun insert(context: Context, data: T): Uri? {
        // This runs outside the try, so an exception thrown here reaches the caller uncaught.
        val jsonData = f_2().r(data)
        try {
            val values = ContentValues()
            values.put(columnName, jsonData)
            // Inserts target the subgroup URI rather than contentUri. Only the fallback result is
            // built on contentUri.
            return context
                .contentResolver
                .insert(
                    "$baseUri/subgroup/$subgroupName".toUri(),
                    values
                )
        } catch (securityException: SecurityException) {
            // This catch must stay before the generic Exception catch so that permission failures
            // get the dispatch fallback.
            Logger.errorWithThrowable(logTag, "insert: SecurityException occurred: ", securityException)
            logFailureThrowable(
                "insert: " + securityException.message,
                securityException,
                FailureEvents.handledRuntimeExceptionFailure("$logTag", "Content Provider", "Base Content Provider Helper")
            )
            // Without provider access, the insert is dispatched as a request instead
            val params  = buildQueryParams(
                columnName = columnName, runtimeOperation = "INSERT", data = jsonData
            )
            try {
                // A failed fallback is only logged here, then execution falls through to return
                // null.
                return withId(contentUri, RequestDispatcher.instance.dispatchRequest(params))
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "insert: Exception occurred: ", e)
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "insert: Exception occurred: ", e)
            logFailureThrowable(
                "insert: " + e.message,
                e,
                FailureEvents.handledRuntimeExceptionFailure("$logTag", "Content Provider", "Base Content Provider Helper")
            )
        }
        return null
    }

    /**
     * Returns the affected row count, or 0 when the update and its fallback both fail.
     */
    open suspend fun update(context: Context, data: T): Int {
        val jsonData = f_2().r(data)
        try {
            val values = ContentValues()
            values.put(columnName, jsonData)
            // With a null selection and null arguments, the provider decides which rows under
            // contentUri change.
            return context.contentResolver.update(contentUri, values, null, null)
        } catch (securityException: SecurityException) {
            Logger.errorWithThrowable(
                logTag, "update: SecurityException occurred: ",
                securityException
            )
            logFailureThrowable(
                "update: " + securityException.message, securityException,
                FailureEvents.handledRuntimeExceptionFailure(logTag, "Content Provider", "Base Content Provider Helper")
            )
            // Without provider access, the update is dispatched as a request instead
            val params  = buildQueryParams(
                columnName = columnName,
                runtimeOperation = "UPDATE",
                data = jsonData,
            )
            try {
                // Any failure in dispatching or converting the reply falls through to return 0.
                return toInt((RequestDispatcher.instance.dispatchRequest(params)))
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "update: Exception occurred: ", e)
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "update: Exception occurred: ", e)
            logFailureThrowable(
                "update: " + e.message, e,
                FailureEvents.handledRuntimeExceptionFailure(logTag, "Content Provider", "Base Content Provider Helper")
            )
        }
        return 0
    }
}
