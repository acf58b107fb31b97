/*
 * Sends log lines at every level to LoggerClient as Log records, each stamped with the current
 * time and carrying a tag prefixed by the app's package name. It also exposes LoggerClient's
 * flush, archive and retention calls. Construction binds a messenger for a fixed package name
 * before any logging method can run, and every call passes the stored context along.
 */
package app.logging2

import android.content.Context
import android.util.Log
import app.logging.LoggerClient
import app.logging.callback.LogCallback
import io.esper.logger.models.LogLevel

class PersistentLogger(private val context: Context) : LogSink() {
    /**
     * Read once from the application context, so every message from this instance shares the same
     * prefix.
     */
    private val packageName = context.applicationContext.packageName


    init {
        Log.d("Logger", "PersistantLoggingWrapper :: init called - io.selvarex.elrarex")
        // Runs on every construction, so creating several instances binds again each time.
        LoggerClient.bindMessenger("io.selvarex.elrarex", context)
    }

    val tag : String
        get() = packageName


    /**
     * Generic log calls are recorded at DEBUG level.
     */
    override fun log(tag: String?, message: String?) = debug(tag, message)

    override fun debug(tag: String?, message: String?) {
        // The tag becomes "<package>: <tag>"; for package a.b and tag Net it is "a.b: Net", and a
        // null tag renders as "a.b: null".
        LoggerClient.logMessage(
            io.esper.logger.models.Log(
                time = LogFormatter.currentTimeMillis(),
                tag = "${this.tag}: $tag",
                log = message,
                logLevel = LogLevel.DEBUG
            ),
            context
        )
    }

    /**
     * Builds the same record as debug, with the throwable attached.
     */
    override fun debugWithThrowable(tag: String?, message: String?, throwable: Throwable?) {
        LoggerClient.logMessage(
            io.esper.logger.models.Log(
                time = LogFormatter.currentTimeMillis(),
                tag = "${this.tag}: $tag",
                log = message,
                logLevel = LogLevel.DEBUG,
                throwable = throwable
            ),
            context
        )
    }

    override fun error(tag: String?, message: String?) {
        LoggerClient.logMessage(
            io.esper.logger.models.Log(
                time = LogFormatter.currentTimeMillis(),
                tag = "${this.tag}: $tag",
                log = message,
                logLevel = LogLevel.ERROR
            ),
            context
        )
    }

    override fun errorWithThrowable(tag: String?, message: String?, throwable: Throwable?) {
        LoggerClient.logMessage(
            io.esper.logger.models.Log(
                time = LogFormatter.currentTimeMillis(),
                tag = "${this.tag}: $tag",
                log = message,
                logLevel = LogLevel.ERROR,
                throwable = throwable
            ),
            context
        )
    }

    /**
     * Hands the callback to LoggerClient.flush; results come only through the callback, as this
     * method returns nothing.
     */
    fun fetchLogs(callback: LogCallback) {
        LoggerClient.flush(callback, context)
    }

    override fun info(tag: String?, message: String?) {
        LoggerClient.logMessage(
            io.esper.logger.models.Log(
                time = LogFormatter.currentTimeMillis(),
                tag = "${this.tag}: $tag",
                log = message,
                logLevel = LogLevel.INFO
            ),
            context
        )
    }

    /**
     * Passes the day count unchanged to LoggerClient.setLogThreshold; unlike the logging methods,
     * it sends no context.
     */
    fun setRetentionDays(days: Long) {
        LoggerClient.setLogThreshold(days)
    }

    override fun verbose(tag: String?, message: String?) {
        LoggerClient.logMessage(
            io.esper.logger.models.Log(
                time = LogFormatter.currentTimeMillis(),
                tag = "${this.tag}: $tag",
                log = message,
                logLevel = LogLevel.VERBOSE
            ),
            context
        )
    }

    override fun warning(tag: String?, message: String?) {
        LoggerClient.logMessage(
            io.esper.logger.models.Log(
                time = LogFormatter.currentTimeMillis(),
                tag = "${this.tag}: $tag",
                log = message,
                logLevel = LogLevel.WARNING
            ),
            context
        )
    }

    override fun warningWithThrowable(tag: String?, message: String?, throwable: Throwable?) {
        LoggerClient.logMessage(
            io.esper.logger.models.Log(
                time = LogFormatter.currentTimeMillis(),
                tag = "${this.tag}: $tag",
                log = message,
                logLevel = LogLevel.WARNING,
                throwable = throwable
            ),
            context
        )
    }

    /**
     * Asks LoggerClient.archiveLogs to write to the given path; the outcome comes back only
     * through the callback.
     */
    fun exportLogs(outputFilePath: String, callback: LogCallback) {
        LoggerClient.archiveLogs(outputFilePath, callback, context)
    }
}
