package io.esper.analytics.models

/**
 * Kind of an analytics event: FailureBuilder makes FAILURE events, LogBuider makes LOG events.
 */
enum class EventType {
    LOG,
    FAILURE
}
