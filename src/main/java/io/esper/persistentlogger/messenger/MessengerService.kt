/*
 * Runs an Android bound service that takes log, analytics-event, threshold, archive and flush
 * requests from other apps over a Messenger. Callers are allowed when their package is on a
 * remotely configured list merged with a built-in one. Binding starts a background HandlerThread
 * whose Handler checks the sender again, then dispatchMessage routes on the message's what code.
 * Log writes, threshold changes and event uploads go to a single-thread executor shared through
 * the companion object, so they run one at a time in submission order. Archive and flush requests
 * run on the handler thread and answer through replyTo.
 */
package io.esper.persistentlogger.messenger

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log as AndroidLog
import app.analytics.core.AnalyticsManager
import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailureThrowable
import app.logging3.PersistentLogger
import remoteconfig.RemoteManager
import io.esper.analytics.models.Event
import io.esper.logger.models.Log
import io.esper.logger.models.LogLevel
import io.selvarex.commons.CommonsUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MessengerService : Service() {
    /**
     * Built on the first allowed bind and reused by later binds; stays null if no handler could be
     * created.
     */
    private var messenger: Messenger? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Returns null to refuse the bind when the caller's package is not allowed. An allowed caller
     * gets the shared Messenger's binder, or null if createMessenger could not build a handler.
     */
    override fun onBind(intent: Intent?): IBinder? {
        AndroidLog.i("MessengerService", "onBind :: messenger on bind")
        // getNameForUid can return null; the empty-string fallback makes isWhitelisted return
        // false.
        val packageName = packageManager.getNameForUid(Binder.getCallingUid()) ?: ""
        return if (isWhitelisted(packageName)) {
            if (messenger == null) {
                messenger = createMessenger()
            }
            messenger?.binder
        } else {
            null
        }
    }

    private fun isWhitelisted(packageName: String): Boolean {
        if (packageName.isNotEmpty()) {
            val remoteManager = RemoteManager.getInstance(applicationContext)
            val whiteListStr = remoteManager.getStringWithDefault("esper.logger.whitelistedapps", "")
            // Remote entries are split on commas without trimming, so "a, b" yields " b", which
            // matches no package. The union means the built-in packages are allowed whatever the
            // remote value holds.
            return whiteListStr.split(",").union(whiteListedPackages).contains(packageName)
        }
        return false
    }

    /**
     * Synchronized because it is reached both from the executor task queued in onCreate and from
     * onBind through createMessenger. Once a handler exists, later calls do nothing.
     */
    @Synchronized
    private fun startHandlerThread() {
        if (handler == null) {
            if (handlerThread == null) {
                handlerThread = HandlerThread("LoggingHandlerThread")
            }
            // A Thread can be started only once, so start is skipped while the thread is already
            // running.
            if (!handlerThread!!.isAlive) {
                handlerThread!!.start()
            }
            var looper: Looper? = handlerThread!!.looper
            if (looper == null) {
                // Give the freshly started thread a few short chances to prepare its looper
                var retryCount = 5
                while (retryCount > 0) {
                    retryCount--
                    looper = handlerThread!!.looper
                    if (looper != null) {
                        break
                    }
                    // Waits 4 ms between tries, so the loop gives up after five tries, about 20 ms
                    // in all.
                    Thread.sleep(4L)
                }
            }
            // Without a looper the handler stays null, createMessenger returns null, and onBind
            // hands out no binder.
            if (looper != null) {
                createHandler(looper)
            }
        }
    }

    override fun onCreate() {
        AndroidLog.i("MessengerService", "messenger on create")
        super.onCreate()
        // Runs setup off the main thread. Because the executor has one thread, any task queued
        // after this one runs only after the handler and logger exist.
        getOrCreateExecutor().submit(Runnable {
            startHandlerThread()
            ensureLogger()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Quitting the looper ends the handler thread; messages still queued on it are discarded.
        handlerThread?.quit()
    }

    private fun createMessenger(): Messenger? {
        AndroidLog.i("MessengerService", "initMessenger: loading messenger")
        startHandlerThread()
        return handler?.let { Messenger(it) }
    }

    /**
     * Code 176 logs one entry, 177 logs a batch, 180 sets the threshold, 178 archives, 179
     * flushes, 181 sends one event and 182 sends an event batch. Any other code returns false, so
     * the Handler's default handling runs. ensureLogger runs first so the handlers find a logger.
     */
    fun dispatchMessage(msg: Message): Boolean {
        ensureLogger()
        val handled: Boolean
        var outMessage: Message
        var data: Bundle
        when (msg.what) {
            176 -> {
                handleLogMessage(msg)
                handled = true
            }

            177 -> {
                handleLogBatch(msg)
                handled = true
            }

            180 -> {
                handleThreshold(msg)
                handled = true
            }

            178 -> {
                // The reply reuses the request's what code, so the client can match a reply to its
                // request type; 179 below does the same.
                outMessage = Message.obtain(null, 178)
                data = Bundle()
                handleArchive(msg, outMessage, data)
                handled = true
            }

            179 -> {
                outMessage = Message.obtain(null, 179)
                data = Bundle()
                replyFlushStatus(msg, outMessage, data)
                handled = true
            }

            181 -> {
                handleEventMessage(msg)
                handled = true
            }

            182 -> {
                handleEventBatchMessage(msg)
                handled = true
            }

            else -> {
                handled = false
            }
        }
        return handled
    }

    fun createHandler(looper: Looper) {
        handler = object: Handler(looper) {
            override fun handleMessage(msg: Message) {
                // The sender is checked on every message, not only at bind time, because the
                // binder can be passed to processes other than the one that bound. Rejected
                // messages are dropped with no reply.
                if (!isWhitelisted(packageManager.getNameForUid(msg.sendingUid) ?: "")) {
                    return
                }
                val handled = this@MessengerService.dispatchMessage(msg)
                if (!handled) {
                    super.handleMessage(msg)
                }
            }
        }
    }

    @Synchronized
    fun ensureLogger() {
        if (logger == null) {
            logger = PersistentLogger(this)
        }
    }

    fun handleLogMessage(msg: Message) {
        // The Bundle needs Log's class loader to unparcel the entry; failures while reading it are
        // caught below and reported.
        msg.data.classLoader = Log::class.java.classLoader
        try {
            val log: Log? = msg.data.getParcelable("MessageToBeLogged")

            if (log != null) {
                // The write is queued, so the handler thread returns at once and logs are written
                // in arrival order.
                getOrCreateExecutor().submit(LogTask(log, this))
            }

        } catch (e: Exception) {
            AndroidLog.e("MessengerService", "logMsgId: Error while writing to the file", e)
            logFailureThrowable(
                "logMsgId: ${e.message}",
                e,
                handledRuntimeExceptionFailure("MessengerService", "Logging", "Dpc Logs")
            )
        }

    }

    fun handleLogBatch(msg: Message) {
        msg.data.classLoader = Log::class.java.classLoader
        try {
            val logs: List<Log>? = msg.data.getParcelableArrayList("MessagesToBeLogged")

            if (logs != null) {
                // Null entries are dropped, and each log becomes its own task, queued in list
                // order.
                logs.filterNotNull().forEach {
                    getOrCreateExecutor().submit(QueuedLogTask(it, this))
                }
            }

        } catch (e: Exception) {
            AndroidLog.e("MessengerService", "logMsgId: Error while writing to the file", e)
            logFailureThrowable(
                "logMsgId: ${e.message}",
                e,
                handledRuntimeExceptionFailure("MessengerService", "Logging", "Dpc Logs")
            )
        }
    }

    /**
     * Picks the PersistentLogger method from the level; any level not listed goes to verbose. The
     * throwable overload is used only when a throwable is present. If the logger is null, nothing
     * is written.
     */
    fun writeLog(log: Log) {
        if (log.throwable == null) {
            when (log.logLevel) {
                LogLevel.INFO -> logger?.info(log.time, log.tag, log.log)
                LogLevel.DEBUG -> logger?.debug(log.time, log.tag, log.log)
                LogLevel.WARNING -> logger?.warn(log.time, log.tag, log.log)
                LogLevel.ERROR -> logger?.error(log.time, log.tag, log.log)
                else -> logger?.verbose(log.time, log.tag, log.log)
            }
        } else {
            when (log.logLevel) {
                LogLevel.INFO -> logger?.info(log.time, log.tag, log.log, log.throwable)
                LogLevel.DEBUG -> logger?.debug(log.time, log.tag, log.log, log.throwable)
                LogLevel.WARNING -> logger?.warn(log.time, log.tag, log.log, log.throwable)
                LogLevel.ERROR -> logger?.error(log.time, log.tag, log.log, log.throwable)
                else -> logger?.verbose(log.time, log.tag, log.log, log.throwable)
            }
        }
    }
    
    fun handleThreshold(msg: Message) {
        // getLong yields 0 when the key is absent, so a request without a threshold resets with 0.
        val threshold = msg.data.getLong("LogThreshold")
        getOrCreateExecutor().submit(ThresholdTask(threshold))
    }

    private fun handleEventMessage(msg: Message) {
        // Events are dropped silently until AnalyticsManager is initialized; the batch path below
        // does the same.
        if (!AnalyticsManager.isInitialized()) {
            return
        }
        msg.data.classLoader = Event::class.java.classLoader
        val data: Event? = msg.data.getParcelable("GoldenEyeMessageToBeLogged")

        if (data != null) {
            getOrCreateExecutor().submit(EventLogTask(data))
        }
    }

    private fun handleEventBatchMessage(msg: Message) {
        if (!AnalyticsManager.isInitialized()) {
            return
        }
        msg.data.classLoader = Event::class.java.classLoader
        // A missing list passes null; EventBatchTask then does nothing.
        getOrCreateExecutor().submit(EventBatchTask(msg.data.getParcelableArrayList("GoldenEyeMessagesToBeLogged")))

    }

    /**
     * Writes the archive synchronously on the handler thread into the path named in the request,
     * and use closes the stream. The reply carries IsSuccess, plus Reason set to the exception
     * message on failure. The failure itself is logged through the executor, so it lands in the
     * log after earlier queued writes.
     */
    fun handleArchive(msg: Message, outMessage: Message, data: Bundle) {
        try {
            openArchiveStream(msg).use { archiveStream ->
                logger?.writeArchive(archiveStream)
            }
            data.putBoolean("IsSuccess", true)
        } catch (e: Exception) {
            getOrCreateExecutor().submit(Runnable {
                writeLog(
                    Log(
                        System.currentTimeMillis(),
                        "MessengerService",
                        "handleMessage :: filename : ${msg.data.getString("ArchiveFilePath")} | ${e.message}",
                        LogLevel.ERROR,
                        e
                    )
                )
            })
            data.putBoolean("IsSuccess", false)
            data.putString("Reason", e.message)
        }
        outMessage.data = data
        sendReply(msg, outMessage)
    }

    /**
     * Without a replyTo nothing is sent. A RemoteException, such as a client process that has
     * died, is logged and not rethrown.
     */
    private fun sendReply(msg: Message, outMessage: Message) {
        try {
            msg.replyTo?.send(outMessage)
        } catch (e: RemoteException) {
            AndroidLog.w("MessengerService", "sendReply :: client unreachable", e)
        }
    }

    @Throws(FileNotFoundException::class)
    fun openArchiveStream(msg: Message): FileOutputStream {
        return FileOutputStream(File(msg.data.getString("ArchiveFilePath") ?: ""))
    }

    fun replyFlushStatus(msg: Message, outMessage: Message, data: Bundle) {
        // With no logger, the flush counts as successful.
        val flushed = logger?.flush() ?: true
        data.putBoolean("IsSuccess", flushed)
        if (!flushed) {
            data.putString("Reason", "Flush failed due to IOException")
        }
        outMessage.data = data
        sendReply(msg, outMessage)
    }

    private class LogTask(private val log: Log, private val service: MessengerService): Runnable {
        override fun run() {
            service.writeLog(log)
        }
    }

    private class QueuedLogTask(private val log: Log, private val service: MessengerService): Runnable {
        override fun run() {
            service.writeLog(log)
        }
    }

    /**
     * Reads the logger through the companion object, since this nested class holds no service
     * reference.
     */
    private class ThresholdTask(private val threshold: Long): Runnable {
        override fun run() {
            getLogger()?.resetStream(threshold)
        }
    }

    private class EventLogTask(private val event: Event): Runnable {
        override fun run() {
            AnalyticsManager.getInstance().logEvent(event)
        }
    }

    /**
     * Takes a nullable list with nullable entries, as read from the Bundle; null entries are
     * skipped.
     */
    private class EventBatchTask(private val events: List<Event?>?): Runnable {
        override fun run() {
            events
                ?.filterNotNull()
                ?.forEach { event ->
                    AnalyticsManager.getInstance().logEvent(event)

                }
        }
    }

    companion object {

        /**
         * Companion-held, so the logger and executor outlive any single service instance and are
         * shared with the task classes.
         */
        private var logger: PersistentLogger? = null
        private var executor: ExecutorService? = null

        private val whiteListedPackages: List<String> =
            listOf("io.selvarex.elrarex", "io.esper.remoteviewer", "io.selvarex.helper", CommonsUtils.getOculusSupervisorPackage())

        fun getLogger(): PersistentLogger?{
            return logger
        }

        /**
         * A single thread keeps every queued task in submission order. A new pool is built only
         * when none exists or the old one has terminated.
         */
        fun getOrCreateExecutor(): ExecutorService {
            if (executor == null || executor?.isTerminated == true) {
                executor = Executors.newFixedThreadPool(1)
            }
            return executor!!
        }
    }
}
