package io.esper.avroserialization.api

import com.ralrilin.lazy.HttpClientFactory
import o.b0

class SchemaRegistryClient(clientName:String) {
    /**
     * Built once per SchemaRegistryClient, from the HTTP client named by clientName.
     */
    private var api = HttpClientFactory.getClient(clientName).b(SchemaRegistryApi::class.java)
    suspend fun postSchema(schema:b0)= api.registerSchema(schema)
}
