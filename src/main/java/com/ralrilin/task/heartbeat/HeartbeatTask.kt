/*
 * Sends a periodic heartbeat POST for this device when a remote config flag for last-seen or for
 * optimized device status is on. AbstractTask.runIfApplicable first checks isFunctional, then
 * compares the time since the last run with the remotely set interval, and only then calls run.
 * run gathers the auth bundle, base URL, authorization header and device id, stopping with a log
 * at the first missing value. It then passes them to sendHeartbeat, which builds the API client
 * and logs the outcome.
 */
package com.ralrilin.task.heartbeat

import android.content.Context
import app.logging2.Logger
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.task.AbstractTask
import io.selvarex.commons.CommonsUtils
import remoteconfig.RemoteManager

/**
 * A task for sending heartbeat to the server.
 */
internal object HeartbeatTask : AbstractTask("HEARTBEAT_TASK") {

    private val logTag = "HeartbeatTask"

    private fun isLastSeenEnabled(context: Context) =
        RemoteManager.getInstance(context)
            .getBoolean("esper.tenant.enableLastSeen", false)

    private fun isDeviceStatusOptimized(context: Context) =
        RemoteManager.getInstance(context)
            .getBoolean("esper.tenant.optimizeDeviceStatus", false)

    override suspend fun isFunctional(context: Context?): Boolean {
        val prefix = "isFunctional:"

        if (context == null) {
            Logger.error(logTag, "$prefix Error: context is null.")
            return false
        }

        // Either flag is enough. Both default to false, so when neither key is set,
        // runIfApplicable skips this task.
        return isLastSeenEnabled(context) || isDeviceStatusOptimized(context)
    }

    /**
     * Defaults to 60,000 ms, one minute, when the key is unset. With zero grace, this is the
     * minimum gap between recorded starts.
     */
    override fun getMinimumThresholdInterval(context: Context): Long =
        RemoteManager.getInstance(context)
            .getLong("esper.tenant.heartbeatInterval", 60 * 1000L)

    override suspend fun run(context: Context) {
        val prefix = "run:"

        // After any early return below, runIfApplicable still records this as a run, so a missing
        // value is retried only after the next interval.
        val authDetailsBundle = DpcBaseUtils.getAuthDetailsBundle(context)
        if (authDetailsBundle == null) {
            Logger.error(logTag, "$prefix Error: authDetailsBundle is null.")
            return
        }

        val baseUrl = CommonsUtils.getEnvironmentBaseUrl(authDetailsBundle)
        if (baseUrl.isNullOrEmpty()) {
            Logger.error(logTag, "$prefix Error: baseUrl is either null or empty: [$baseUrl]")
            return
        }

        val token = CommonsUtils.buildAuthorizationHeader(authDetailsBundle)
        if (token.isNullOrEmpty()) {
            Logger.error(logTag, "$prefix Error: token is either null or empty: [$token]")
            return
        }

        val deviceIdentifier = CommonsUtils.getDeviceId(context)
        if (deviceIdentifier.isNullOrEmpty()) {
            Logger.error(logTag, "$prefix Error: deviceId is either null or empty: [$deviceIdentifier]")
            return
        }

        sendHeartbeat(baseUrl, token, deviceIdentifier)
    }

    suspend fun sendHeartbeat(baseUrl: String, token: String, deviceIdentifier: String) {
        val prefix = "sendHeartbeat"

        // Create heartbeat API interface
        val heartbeatApi = HttpClientFactory.getClient(baseUrl)
            .create(HeartbeatApi::class.java)

        // Exceptions from the call are caught and a non-2xx status is only logged. A failed
        // heartbeat therefore still counts as a run for the interval check.
        try {
            val response = heartbeatApi.sendHeartbeat(token, deviceIdentifier)
            if (response.isSuccessful) {
                Logger.debug(logTag, "$prefix: Heartbeat sent successfully!")
            } else {
                Logger.error(logTag, "$prefix: Heartbeat API failed with error code: ${response.code()}")
            }
        } catch (ex: Exception) {
            Logger.errorWithThrowable(logTag, "$prefix: Exception occurred in sending heartbeat.", ex)
        }
    }
}
