/*
 * Kinds of event handler the factory can build, one per constant.
 */
package com.ralrilin.elrarex.events

enum class EventBusHandlerType {
    KIOSK_MODE_CHANGED
}
