/*
 * Contract for a store that reports its event count and inserts one event.
 */
package io.esper.analytics.db

interface EventCounter {
    val count: Long

    fun insertEvent(entity: EventEntity): Long
}
