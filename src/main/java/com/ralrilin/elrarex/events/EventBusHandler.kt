/*
 * Contract for an event-bus subscriber that subscribes and later unsubscribes.
 */
package com.ralrilin.elrarex.events

interface EventBusHandler {

    fun unsubscribe()

    fun subscribeToEvents()
}
