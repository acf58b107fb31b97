package avro.producer

/**
 * Holds the [AvroDataProvider] used to produce Avro data.
 */
class AvroDataProviderHolder private constructor(val avroDataProvider: AvroDataProvider) {
    companion object {
        private val lock = Object()
        /**
         * Stays null until initialize runs; conversion then reports false.
         */
        var instance: AvroDataProviderHolder? = null
            private set

        /**
         * Initializes Avro with an [AvroDataProvider] class.
         * @param avroDataProvider - An AvroDataProvider instance.
         */
        fun initialize(avroDataProvider: AvroDataProvider) {
            // Once instance is set, later calls keep the existing provider.
            if (instance == null) {
                synchronized(lock) {
                    instance = AvroDataProviderHolder(avroDataProvider)
                }
            }
        }
    }
}
