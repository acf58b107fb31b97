package avro.producer

import android.content.Context

/**
 * Supplies the enterprise ID and registry URL every producer needs.
 */
interface AvroDataProvider {
    /**
     * Returns the enterprise ID sent along with the Avro data.
     * @param context The Android Context.
     * @return Enterprise ID.
     */
    fun getEnterpriseId(context: Context): String

    /**
     * Returns the URL of the Avro schema registry.
     * @return Avro Schema Registry URL.
     */
	val registryUrl: String
}
