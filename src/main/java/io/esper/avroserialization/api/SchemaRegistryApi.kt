/*
 * Retrofit contract that POSTs a schema body to the registry and returns its assigned id inside
 * the HTTP response.
 */
package io.esper.avroserialization.api

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SchemaRegistryApi {

    @POST("api/schemaregistry/goldeneye/")
    suspend fun registerSchema(
            @Body body: RequestBody
    ): Response<SchemaRegisteryIdentifier>
}
