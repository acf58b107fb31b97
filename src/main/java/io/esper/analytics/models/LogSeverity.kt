/*
 * Severity ranks attached to events, from CRITICAL down to LOW.
 */
package io.esper.analytics.models

enum class LogSeverity {
    CRITICAL,
    MEDIUM,
    LOW
}
