package io.esper.logger.models

/**
 * Level of a persistent log line. Log parcels carry it by constant name.
 */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
