/*
 * Base for fluent builders that collect event fields and produce an Event through build;
 * subclasses add their own data before calling super.build.
 */
package io.esper.analytics.models

abstract class EventBuilders(val tag: String, val feature: String, val subFeature: String?, val eventType: EventType) {

    var eventData: MutableMap<String, String>? = null
    /**
     * Fixed when the builder is created, not when build runs.
     */
    val timestamp : Long = System.currentTimeMillis()
    protected var logSeverity:LogSeverity = LogSeverity.LOW


    open fun build(): Event{
        return Event(timestamp,tag, feature,subFeature,eventType,eventData= eventData, logSeverity = logSeverity)
    }

    /**
     * Creates the map on first use; a key already present is overwritten.
     */
    fun addEventData(eventData:Map<String,String>): EventBuilders{
        if (this.eventData == null){
            this.eventData = mutableMapOf()
        }
        this.eventData?.putAll(eventData)
        return this
    }

    fun addEventData(key:String, value:String): EventBuilders{
        if (this.eventData == null){
            this.eventData = mutableMapOf()
        }
        this.eventData?.put(key,value)
        return this
    }
}
