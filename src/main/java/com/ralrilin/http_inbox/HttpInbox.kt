/*
 * Fetches pending commands from a server inbox over HTTP and hands each command message to the
 * CommandProcessor. The public pollHttpInbox resets the run state and then calls the private
 * overload, which fetches one page at a time and recurses with each page's next cursor. It stops
 * when the cursor is null or repeats, or when a request fails. The shared state is
 * isPollingInProgress, previousNext and lastPolledTime. MQTT status updates decide isToBePolled,
 * and isTimeToPoll compares elapsed time against a remotely configured interval.
 */
package com.ralrilin.http_inbox

import app.logging2.Logger
import com.ralrilin.SelvarexApplication
import com.ralrilin.command.Command
import com.ralrilin.command.CommandProcessor
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.utils.currentTimeMillis
import io.selvarex.commons.CommonsUtils
import remoteconfig.RemoteManager
import java.util.concurrent.TimeUnit

object HttpInbox {

    private const val TAG = "HttpInbox"

    /**
     * Five minutes, which is 300000 ms.
     */
    private val DEFAULT_POLLING_INTERVAL = TimeUnit.MINUTES.toMillis(5)
    // Configured polling interval, falling back to the default.
    private val pollingInterval get() = RemoteManager
        .getInstance(SelvarexApplication.context)
        .getLong("esper.dpc.httpInboxPollingInterval", DEFAULT_POLLING_INTERVAL)

    var lastPolledTime: Long = 0
    @JvmStatic
    fun isTimeToPoll(): Boolean {
        val currentTime = currentTimeMillis()
        // Math.abs makes a negative configured interval act like its positive value, and since
        // lastPolledTime starts at 0, the first check passes.
        return (currentTime - lastPolledTime) >= Math.abs(pollingInterval)
    }

    /**
     * Starts as lost, so HTTP polling is wanted until an MQTT status arrives.
     */
    private var isMqttChannelLost: Boolean = true

    @JvmStatic
    var isToBePolled: Boolean = true
        private set
        get() {
            // The remote force flag turns polling on even while MQTT reports the channel as
            // available.
            return field || RemoteManager
                .getInstance(SelvarexApplication.context)
                .getBoolean("esper.dpc.forcePollHttpInbox", false)
        }

    private val lock = Any()

    @JvmStatic
    fun notifyMqttChannelStatus(isMqttChannelAvailable: Boolean) {
        synchronized(lock) {
            // Availability is inverted here: a lost channel sets isToBePolled to true, and an
            // available one clears it unless the force flag is set.
            isMqttChannelLost = !isMqttChannelAvailable
            Logger.debug(TAG, "notifyMqttChannelStatus: is mqtt connection lost? : $isMqttChannelLost")
            toggleHttpInbox(isMqttChannelLost)
        }
    }

    private var isPollingInProgress = false
    private var previousNext: String? = null

    @JvmStatic
    @Synchronized
    fun pollHttpInbox() {
        if (isPollingInProgress) {
            Logger.debug(TAG, "pollHttpInbox: Already polling in progress")
            return
        }
        // The time is stamped before any request, so the interval counts from the start of the run
        // even if the run fails.
        lastPolledTime = System.currentTimeMillis()
        isPollingInProgress = true
        // Clearing the cursor keeps the repeat check from comparing against the last cursor of the
        // previous run.
        previousNext = null
        // A null cursor asks for the first page, and isFirstCall stops that null from being read
        // as the end of the pages.
        pollHttpInbox(null, true)
        Logger.debug(TAG, "pollHttpInbox: Started polling http inbox")
    }

    private fun processCommands(response: HttpInboxResponse?) {
        val commandResults = response?.results
        // A null body or a null or empty results list submits nothing.
        if (commandResults.isNullOrEmpty()) {
            Logger.debug(TAG, "processCommands: results is null or empty")
            return
        }
        val commandProcessor = CommandProcessor.getInstance(SelvarexApplication.context)
        commandResults.forEach {
            // Entries that are null or have no command message are skipped, and the rest are still
            // submitted.
            if (it?.commandMessage == null) {
                return@forEach
            }
            commandProcessor.submit(Command.from(it.commandMessage))
        }
    }

    private fun toggleHttpInbox(toBePolled: Boolean) {
        isToBePolled = toBePolled
    }

    private fun pollHttpInbox(cursor: String? = null, isFirstCall: Boolean = false) {
        // Always fetch the first page, hence isFirstCall check
        if (isFirstCall || cursor != null) {
            // Stops if the server hands back the same cursor that was just requested, so the pages
            // cannot loop forever. For example, a request with cursor "a" that returns next "a"
            // ends on the following call.
            if (previousNext != null && previousNext == cursor) {
                isPollingInProgress = false
                Logger.debug(TAG, "pollHttpInbox: Finished polling http inbox")
                return
            }
            previousNext = cursor
            try {
                val request = HttpInboxApi.getInstance().getPendingCommands(
                    DeviceUtils.getEnterpriseId(SelvarexApplication.context),
                    CommonsUtils.getDeviceId(SelvarexApplication.context),
                    cursor
                )
                // execute() blocks the calling thread, so the whole run is synchronous and the
                // recursion goes as deep as the number of pages.
                val response = request?.execute()
                if (response == null) {
                    Logger.debug(TAG, "pollHttpInbox: received null response, stopping polling")
                    isPollingInProgress = false
                    return
                }
                if (response.isSuccessful) {
                    Logger.debug(TAG, "pollHttpInbox: Response successful: ${response.body()}")
                    processCommands(response.body())
                    // A null next cursor falls through to the else branch, which ends the run.
                    pollHttpInbox(response.body()?.next)
                } else {
                    // Every way out of the run clears isPollingInProgress, so the next
                    // pollHttpInbox call can start again.
                    isPollingInProgress = false
                    Logger.error(TAG, "pollHttpInbox: Response is not successful, errorCode: ${response.code()}")
                }
            } catch (e: Exception) {
                isPollingInProgress = false
                Logger.errorWithThrowable(TAG, "pollHttpInbox: Exception while polling http inbox", e)
            }
        } else {
            isPollingInProgress = false
            Logger.debug(TAG, "pollHttpInbox: Finished polling http inbox")
        }
    }
}
