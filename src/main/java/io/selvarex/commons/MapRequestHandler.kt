/*
 * Contract for suspending handlers of map-keyed requests, single or batched.
 */
package io.selvarex.commons

interface MapRequestHandler {
    suspend fun handleRequest(request: Map<String, Any?>): Any?

    suspend fun handleBatch(request: Map<String, Any>): Any?
}
