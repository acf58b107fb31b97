/*
 * Creates a SchemaRegistryApi from the HTTP client named clientName and forwards schema bodies to
 * it.
 */
package io.esper.avroserialization.api

import com.ralrilin.lazy.HttpClientFactory
import okhttp3.RequestBody

class SchemaRegistryClient(clientName:String) {
    private var api = HttpClientFactory.getClient(clientName).create(SchemaRegistryApi::class.java)
    suspend fun postSchema(schema:RequestBody)= api.registerSchema(schema)
}
