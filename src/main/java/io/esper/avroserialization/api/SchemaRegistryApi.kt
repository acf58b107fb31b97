package io.esper.avroserialization.api

import o.b0
import r.r_2
import r.y.n_2

interface SchemaRegistryApi {

    /**
     * The body is sent as given, and the reply body is read as SchemaRegisteryIdentifier.
     */
    @n_2("api/schemaregistry/goldeneye/")
    suspend fun registerSchema(
            @r.y.a body: b0
    ): r_2<SchemaRegisteryIdentifier>
}
