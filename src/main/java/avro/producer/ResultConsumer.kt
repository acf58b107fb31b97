package avro.producer

/**
 * ResultConsumer provides a callback for [Boolean] and [ByteArray] type operations.
 */
fun interface ResultConsumer<in Success, in Data> {

    /**
     * Accepts a success value and associated data.
     * @param success - Success value, true if successful.
     * @param data - Associated data.
     */
    fun accept(success: Success, data: Data?)
}
