/*
 * Takes a Context and sends records into EventBuffer. Construction binds EventBuffer to a fixed
 * service package with this context, so every dispatch comes after that binding call. Each method
 * fills the caller's builder with the message, the log type or throwable, and a severity that
 * defaults to LOW. It then builds the record and dispatches it with the same context.
 */
package app.sync

import android.content.Context
import android.util.Log
import app.logging.EventBuffer
import io.esper.analytics.models.FailureBuilder
import io.esper.analytics.models.LogBuider
import io.esper.analytics.models.LogSeverity
import io.esper.logger.models.LogLevel

class LoggerWrapper(private val context: Context) {
    init {
        Log.d("GoldenEyeLoggerWrapper", "init: caller package name: " + context.packageName)
        EventBuffer.bindService("io.selvarex.elrarex", context)
    }

    fun logDebugMessage(
        message: String,
        builder: LogBuider,
        logSeverity: LogSeverity = LogSeverity.LOW
    ) {
        EventBuffer.dispatch(
            builder
                .message(message)
                .logType(LogLevel.DEBUG)
                .logSeverity(logSeverity)
                .build(),
            context
        )
    }

    fun logFailureMessage(
        message: String, e: Throwable?,
        builder: FailureBuilder,
        logSeverity: LogSeverity = LogSeverity.LOW
    ) {
        EventBuffer.dispatch(
            builder
                .failureMessage(message)
                .failureThrowable(e)
                .logSeverity(logSeverity)
                .build(),
            context
        )
    }
}
