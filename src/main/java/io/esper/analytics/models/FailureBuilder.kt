/*
 * Builds FAILURE events that must have a failure type and message. Before the base build it writes
 * both into eventData, along with an optional throwable's stack trace and class name.
 */
package io.esper.analytics.models

import java.io.PrintWriter
import java.io.StringWriter

class FailureBuilder(tag: String, feature: String, subFeature: String?) :
    EventBuilders(tag, feature, subFeature, EventType.FAILURE) {

    private var failureType: String? = null
    private var failureMessage: String? = null
    private var failureThrowable: Throwable? = null
    /**
     * Starts as empty rather than null, so build writes failure_throwable_type as an empty string
     * when neither a type nor a throwable is given; with a throwable, the empty value is replaced
     * by its class name.
     */
    private var failureThrowableType: String? = ""

    override fun build(): Event {
        // Throws before any data is written if either required descriptor is missing.
        if (failureType == null || failureMessage == null) {
            throw RuntimeException("Necessary Failure Descriptors have not been set for this failure event. Please make sure to add a failure type and message.")
        }

        if (eventData == null) {
            eventData = mutableMapOf()
        }
        eventData?.put("failure_type", failureType!!)
        eventData?.put("failure_message", failureMessage!!)

        // An explicitly set throwable type wins over the class name, e.g.
        // failureThrowableType("net") with an IOException stays "net".
        failureThrowable?.let { throwable ->
            eventData?.put("failure_throwable_trace", getStackTraceString(throwable))
            if(failureThrowableType.isNullOrEmpty()) {
                failureThrowableType = throwable.javaClass.name
            }
        }
        failureThrowableType?.let { eventData?.put("failure_throwable_type", it) }
        return super.build()
    }


    fun failureType(failureType: String): FailureBuilder {
        this.failureType = failureType
        return this
    }

    fun failureMessage(message: String): FailureBuilder {
        this.failureMessage = message
        return this
    }

    /**
     * A null argument is ignored, leaving any earlier throwable in place.
     */
    fun failureThrowable(failureThrowable: Throwable?): FailureBuilder {
        if (failureThrowable != null) {
            this.failureThrowable = failureThrowable
        }
        return this
    }

    fun failureThrowableType(failureThrowableType: String): FailureBuilder {
        this.failureThrowableType = failureThrowableType
        return this
    }

    /**
     * Renders the full printed stack trace, including causes, into one string.
     */
    fun getStackTraceString(tr: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw, false)
        tr.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    fun logSeverity(logSeverity: LogSeverity): FailureBuilder{
        this.logSeverity = logSeverity
        return this
    }
}
