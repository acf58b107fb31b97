/*
 * Offers three callback-style wrappers and a cache lifetime constant. Each wrapper launches a
 * coroutine on the background dispatcher, sends the query map to RequestDispatcher.dispatchBatch,
 * logs the outcome, and passes it to the callback on that same coroutine.
 */
@file:JvmName("RemoteConfigFallbackUtilsKt")

package app.config.remote

import app.logging2.Logger
import io.selvarex.commons.DispatcherAccess
import io.selvarex.commons.RequestDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

fun bulkInsert(
    queryMap: MutableMap<String, Any>,
    callback: (Any?) -> Unit
): Job =
    CoroutineScope(DispatcherAccess.getDispatcherProvider().backgroundDispatcher()).launch {
        val result = RequestDispatcher.dispatchBatch(queryMap)
        Logger.debug(
            "RemoteConfigFallbackUtils",
            "delegateBulkInsertToDPC: Rows inserted= $result"
        )
        // A null result is reported as 0, so the callback gets a count here; deleteData does the
        // same, while getValue passes null through.
        callback(result ?: 0)
    }

fun deleteData(
    queryMap: MutableMap<String, Any>,
    callback: (Any?) -> Unit
): Job =
    CoroutineScope(DispatcherAccess.getDispatcherProvider().backgroundDispatcher()).launch {
        val result = RequestDispatcher.dispatchBatch(queryMap)
        Logger.debug(
            "RemoteConfigFallbackUtils",
            "delegateDeleteDataToDPC: Delete count= $result"
        )
        callback(result ?: 0)
    }

fun getValue(
    queryMap: MutableMap<String, Any>,
    callback: (Any?) -> Unit
): Job =
    CoroutineScope(DispatcherAccess.getDispatcherProvider().backgroundDispatcher()).launch {
        val result = RequestDispatcher.dispatchBatch(queryMap)
        Logger.debug(
            "RemoteConfigFallbackUtils",
            "delegateGetValueToDPC: Value= $result"
        )
        callback(result)
    }

/**
 * TimeUnit.SECONDS.toSeconds(150) is just 150, so the lifetime is 150 seconds.
 */
private val cacheTtlSeconds: Long = TimeUnit.SECONDS.toSeconds(150)
val CACHE_TTL_SECONDS: Long
    get() = cacheTtlSeconds
