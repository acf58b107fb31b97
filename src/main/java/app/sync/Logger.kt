/*
 * Sends debug and failure messages to two places: the LoggerWrapper event pipeline, once init has
 * created it, and Logger. Before init, the wrapper calls are skipped and only Logger gets
 * messages. Each function is a @Synchronized top-level function, so all of them share the file's
 * one lock.
 */
package app.sync

import android.annotation.SuppressLint
import android.content.Context
import app.logging2.Logger
import io.esper.analytics.models.FailureBuilder
import io.esper.analytics.models.LogBuider
import io.esper.analytics.models.LogSeverity

@SuppressLint("StaticFieldLeak")
private var logger: LoggerWrapper? = null

@Synchronized
fun logEvent(msg: String, builder: LogBuider) {
    logger?.logDebugMessage(msg, builder)
    Logger.debug(builder.tag, msg)
}

@Synchronized
fun logFailure(msg: String, builder: FailureBuilder) {
    logFailureThrowable(msg, null, builder)
}

@Synchronized
fun logFailureSeverity(msg: String, builder: FailureBuilder, logSeverity: LogSeverity) {
    logFailureFull(msg, null, builder, logSeverity)
}

@Synchronized
fun logFailureThrowable(msg: String, e: Throwable?, builder: FailureBuilder) {
    logger?.logFailureMessage(msg, e, builder)
    Logger.errorWithThrowable(builder.tag, msg, e)
}

@Synchronized
fun logFailureFull(msg: String, e: Throwable?, builder: FailureBuilder, logSeverity: LogSeverity) {
    logger?.logFailureMessage(msg, e, builder, logSeverity)
    Logger.errorWithThrowable(builder.tag, msg, e)
}

@Synchronized
fun init(context: Context) {
    // Only the first init creates the wrapper, and later calls keep it.
    if (logger == null) {
        logger = LoggerWrapper(context.applicationContext)
    }
}
