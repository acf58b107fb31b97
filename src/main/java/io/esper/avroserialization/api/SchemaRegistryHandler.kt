/*
 * Sends a schema string to the registry as JSON and turns the response into an id. Each call
 * builds a new SchemaRegistryClient and logs the status. It returns the body's id on success and
 * -1 otherwise, so callers must treat -1 as failure.
 */
package io.esper.avroserialization.api

import app.logging2.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class SchemaRegistryHandler {
    companion object{
        private const val TAG = "SchemaRegistryHandler"
    }
    suspend fun registerSchema(schema:String,clientName: String): Int {
        val mediaType = "application/json".toMediaType()
        val body = schema.toRequestBody(mediaType)
        val client = SchemaRegistryClient(clientName)
        val result = client.postSchema(body)
        Logger.debug(TAG,"registerSchema:Response from server is ${result.code()} ${result.message()}")
        // A successful response with no body is not logged as an error but still falls through to
        // -1.
        if(result.isSuccessful){
            result.body()?.let {
                return it.id
            }
        }
        else
        {
            Logger.error(TAG,"registerSchema: invalid response - $result")
        }
        // Reached when result.isSuccessful is false or result.body() is null.
        return  -1
    }
}
