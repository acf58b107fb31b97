/*
 * Builds a new handler for each handler type, passing the shared lifecycle object through; the
 * exhaustive when forces every type to be mapped.
 */
package com.ralrilin.elrarex.events

class EventBusHandlerFactory(private val lifecycle: Any) {

    fun create(eventBusHandlerType: EventBusHandlerType): EventBusHandler {
        return when (eventBusHandlerType) {
            EventBusHandlerType.KIOSK_MODE_CHANGED -> KioskModeChangedEventHandler(lifecycle)
        }
    }
}
