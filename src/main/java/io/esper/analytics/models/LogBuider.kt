/*
 * Builds LOG events, storing the message and log level in eventData under log_message and
 * log_level before the base build.
 */
package io.esper.analytics.models

import io.esper.logger.models.LogLevel

class LogBuider(tag: String, feature:String, subFeature: String) : EventBuilders(tag,feature,subFeature,
    EventType.LOG) {

    private var logType : LogLevel? = LogLevel.VERBOSE
    private var message : String? = null


    override fun build(): Event {
        // logType starts as VERBOSE and its setter takes no null, so this check always passes and
        // log_level is always written; an empty message is still stored.
        if ((message != null && message!!.isNotEmpty()) || logType != null) {
            if (eventData == null) {
                eventData = mutableMapOf()
            }

            message?. run {
                eventData?.put("log_message", this)
            }

            logType?.run {
                eventData?.put("log_level", this.toString())
            }
        }
        return super.build()
    }

    fun logType(logType: LogLevel): LogBuider{
        this.logType = logType
        return this
    }

    fun message(message: String): LogBuider{
        this.message = message
        return this
    }
    fun logSeverity(logSeverity: LogSeverity): LogBuider{
        this.logSeverity = logSeverity
        return this
    }
}
