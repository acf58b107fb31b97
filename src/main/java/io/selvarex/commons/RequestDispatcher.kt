/*
 * Forwards requests to one MapRequestHandler; while handler is null, both dispatch methods return
 * null without calling anything.
 */
package io.selvarex.commons

object RequestDispatcher {
    private var handler: MapRequestHandler? = null

    @JvmStatic
    suspend fun dispatchBatch(request: MutableMap<String, Any>): Any? {
        return handler?.handleBatch(request)
    }

    suspend fun dispatchRequest(request: Map<String, Any?>): Any? {
        return handler?.handleRequest(request)
    }
}
