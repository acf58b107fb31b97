/*
 * Builds handlers from a list of types, keeps them, and tears them all down together.
 */
package com.ralrilin.elrarex.events

class EventBusManager(private val lifecycle: Any) {

    private val handlers = arrayListOf<EventBusHandler>()

    private val factory = EventBusHandlerFactory(lifecycle)

    /**
     * Each type yields a fresh handler, so registering a type twice subscribes twice.
     */
    fun register(eventBusHandlerTypes: ArrayList<EventBusHandlerType>) {
        eventBusHandlerTypes.forEach { eventBusHandlerType ->
            val handler = factory.create(eventBusHandlerType)
            handlers.add(handler)
            handler.subscribeToEvents()
        }
    }

    fun unregisterAll() {
        handlers.forEach { handler -> handler.unsubscribe() }
        handlers.clear()
    }
}
