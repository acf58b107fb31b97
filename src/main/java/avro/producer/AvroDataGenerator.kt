package avro.producer

import app.logging2.Logger
import java.io.ByteArrayOutputStream
import java.util.Base64
import org.apache.avro.Schema
import org.apache.avro.generic.GenericData
import org.apache.avro.generic.GenericDatumWriter
import org.apache.avro.io.BinaryEncoder
import org.apache.avro.io.EncoderFactory
import org.apache.commons.lang.StringEscapeUtils

class AvroDataGenerator() {

    private val tag ="GenerateAvroData"

    /**
     * Escapes the schema so it fits inside a JSON string value, e.g. {"type":"record"} becomes
     * {\"type\":\"record\"}.
     */
    fun toJsonPayload(schemaStr: String): String =
        "{\"schema\" : \"${StringEscapeUtils.escapeJava(schemaStr)}\"}"

    /**
     * Writes a Generic Data record as Avro binary data using the given schema.
     * @param record Generic Data record to write
     * @param schema Schema the record is written with
     * @return
     * - the Avro bytes, or null when writing fails
     */
    fun serializeRecord(record: GenericData.Record?, schema: Schema?): ByteArray? {

        val datumWriter = GenericDatumWriter<GenericData.Record>(schema)
        val outputStream = ByteArrayOutputStream()
        // A null reuse argument makes a fresh buffered encoder; flush below pushes its buffer into
        // outputStream.
        val binEncoder: BinaryEncoder = EncoderFactory.get().binaryEncoder(outputStream, null)
        try {
            datumWriter.write(record, binEncoder)
            binEncoder.flush()

        } catch (ex: Exception) {
            // Any write failure, such as a record not matching the schema, yields null instead of
            // throwing.
            Logger.error(tag, "generateAvroData:Failed due to ${ex}")
            return null
        }
        val avroData = outputStream.toByteArray()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val res = Base64.getEncoder().encodeToString(avroData)
        }
        return avroData

    }

}
