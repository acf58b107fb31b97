/*
 * Process-wide monitor; getLock returns the same object on every call, for use in synchronized
 * blocks.
 */
package io.esper.analytics.db

private val LOCK = Any()

fun getLock(): Any {
    return LOCK
}
