package io.esper.avroserialization.api

import app.logging2.g_2
import o.b0
import o.v

class SchemaRegistryHandler {
    companion object{
        private const val TAG = "SchemaRegistryHandler"
    }
    /**
     * Sends schema as a JSON body and returns the id from the reply. Otherwise returns -1.
     * Exceptions from postSchema are not caught here.
     */
    suspend fun registerSchema(schema:String,clientName: String): Int {
        val mediaType = v.d("application/json")
        val body = b0.d(mediaType, schema)
        // A fresh client per call, so clientName may differ between calls.
        val client = SchemaRegistryClient(clientName)
        val result = client.postSchema(body)
        g_2.a(TAG,"registerSchema:Response from server is ${result.b()} ${result.f()}")
        if(result.e()){
            result.a()?.let {
                return it.id
            }
        }
        else
        {
            g_2.d(TAG,"registerSchema: invalid response - $result")
        }
        // Reached when result.e() is false or result.a() is null.
        return  -1
    }
}
