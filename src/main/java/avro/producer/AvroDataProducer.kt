/*
 * Turns an arbitrary object into compressed Avro bytes and reports the outcome through a
 * ResultConsumer. The companion entry point builds a producer from the provider in
 * AvroDataProviderHolder and runs convertPojoToAvroData on a background coroutine. That method
 * derives a SchemaHolder from the object and compares it with the row stored for the endpoint and
 * class name. It then registers a new schema, re-registers a changed one, or reuses the stored
 * one. Registration saves the registry ID to the database before generateAvroBytes wraps the
 * record in an envelope and compresses it; each failure path reports false with null data.
 */
package avro.producer

import android.content.Context
import app.logging2.Logger
import com.google.gson.Gson
import io.esper.avroserialization.api.SchemaRegistryHandler
import io.esper.avroserialization.db.AvroSchemaDatabaseHandler
import io.esper.avroserialization.db.SchemasData
import io.esper.avroserialization.schema.SchemaHolder
import io.esper.avroserialization.schema.createSchemaHolder
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.apache.avro.Schema
import org.apache.avro.SchemaBuilder
import org.apache.avro.generic.GenericRecordBuilder

/**
 * enterpriseId is written into every envelope built by generateAvroBytes, and databaseHandler
 * holds the schema rows keyed by endpoint and class name.
 */
class AvroDataProducer(
    private val enterpriseId: String?,
    private val databaseHandler: AvroSchemaDatabaseHandler
) {
    companion object{
        /**
         * Converts POJO/Class object to Avro Data
         * @param obj - POJO/Class object for which the Avro Data needs to be generated
         * @param context - context of the Android Caller of Avro Library
         * @param consumer provides callback for [Boolean] type operation.
         */
        fun convertPojoToAvroBytes(obj: Any, context: Context?, endpointUrl: String, consumer: ResultConsumer<Boolean, ByteArray?>) {
            val avroDataProvider = AvroDataProviderHolder.instance?.avroDataProvider
            if (avroDataProvider != null && context != null) {
                // Each call builds its own producer, with its own database handler and coroutine
                // scope.
                val avroDataProducer = AvroDataProducer(
                    avroDataProvider.getEnterpriseId(context),
                    AvroSchemaDatabaseHandler(context)
                )
                // The launch returns at once, so the consumer is called later from a
                // Dispatchers.Default thread, not from the caller's thread.
                avroDataProducer.scope.launch {
                    avroDataProducer.convertPojoToAvroData(obj, avroDataProvider, endpointUrl, consumer)
                }
            } else {
                if (avroDataProvider == null) Logger.debug("AvroDataProducer","convertPojoToAvroBytes: avrodataprovider not initialized properly")
                else Logger.debug("AvroDataProducer","convertPojoToAvroBytes: Context is null")
                // Without a registered provider or a context, the call fails immediately without
                // starting a coroutine.
                consumer.accept(false, null)
            }
        }
    }

    /**
     * Gson turns SchemaHolder objects to and from the JSON kept in the schemaHolder column.
     */
    private val serializer = Gson()
    private val job = SupervisorJob()
    /**
     * With a SupervisorJob, a failing coroutine does not cancel the scope's other coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job)
    private val avroGenerator = AvroDataGenerator()

    /**
     * Converts POJO/Class object to Avro Data
     * @param obj - POJO/Class object for which the Avro Data needs to be generated
     * @param avroDataProvider - AvroDataProvider used to access the schema registry URL.
     * @param consumer provides callback for [Boolean] type operation.
     */
    internal suspend fun convertPojoToAvroData(obj: Any, avroDataProvider: AvroDataProvider, endpointUrl: String, consumer: ResultConsumer<Boolean, ByteArray?>) {
        val methodName = "convertPojoToAvroData"
        val className = obj::class.java.simpleName
        Logger.debug("AvroDataProducer","$methodName : Interacting with Avro Module for object - ${className}")
        // The package name is passed as an empty string when the class has no package.
        val classSchema = createSchemaHolder(obj, className, obj::class.java.getPackage()?.name ?: "")
        Logger.debug("AvroDataProducer","$methodName : classSchema obj - ${classSchema?.name}")
        // A schema with neither a type nor a name is treated as unusable, and the call fails
        // before touching the database.
        if(classSchema == null || (classSchema.type == null && classSchema.name == null)) {
            consumer.accept(false, null)
            return
        }
        var currentSchema = databaseHandler.getSchema(endpointUrl, className)

        Logger.debug("AvroDataProducer","$methodName : current db id - ${currentSchema?.id}")

        try {
            if (currentSchema == null) {
                Logger.debug("AvroDataProducer", "$methodName : current schema is null")
                val schema = classSchema.getRecordSchema()
                val schemaString = schema.toString()
                val classSchemaJson = serializer.toJson(classSchema)
                // A new row gets id 0 and registry ID -1; the id of 0 later makes
                // schemaRegistryInteractions insert the row rather than update it.
                currentSchema = SchemasData(
                    0,
                    className,
                    -1,
                    schemaString,
                    classSchemaJson,
                    endpointUrl,
                    classSchema,
                    schema
                )
                Logger.debug("AvroDataProducer", "$methodName : SchemaString - ${currentSchema.SchemaString}")
                schemaRegistryInteractions(avroGenerator, databaseHandler, avroDataProvider, obj, currentSchema, consumer)
            } else {
                // A stored row without a serialized holder is rebuilt from the freshly derived
                // classSchema and registered again.
                if (currentSchema.schemaHolder == null) {
                    Logger.debug("AvroDataProducer","$methodName : current schema has a null schema holder")
                    updateCurrentSchema(currentSchema, classSchema, avroDataProvider, obj, consumer)
                } else {
                    val oldSchemaHolder = serializer.fromJson(currentSchema.schemaHolder, SchemaHolder::class.java)
                    Logger.debug("AvroDataProducer", "$methodName : oldSchema obj - ${oldSchemaHolder?.name}")
                    // After updateWith, oldSchemaHolder rather than classSchema is what gets
                    // registered and stored.
                    val isUpdateOccurred = oldSchemaHolder.updateWith(classSchema)
                    if (isUpdateOccurred) {
                        Logger.debug("AvroDataProducer", "$methodName : an update exists between the old and new schema")
                        updateCurrentSchema(currentSchema, oldSchemaHolder, avroDataProvider, obj, consumer)
                    } else {
                        Logger.debug("AvroDataProducer", "$methodName : old schema has not been updated")
                        // No change was found, so the stored registry ID is reused without
                        // contacting the registry, and only the in-memory holder and Schema are
                        // filled in for generateAvroBytes.
                        currentSchema.schemaHolderObject = oldSchemaHolder
                        currentSchema.schema = oldSchemaHolder.getRecordSchema()
                        generateAvroBytes(avroGenerator, obj, consumer, currentSchema)
                    }
                }
            }
        } catch (ex: Exception) {
            // Exceptions from any branch, including registry and database calls made inside them,
            // end in false with null data.
            Logger.errorWithThrowable("AvroDataProducer","convertPojoToAvroData: excepion occured ${ex.message}", ex)
            consumer.accept(false, null)
        }

    }

    fun generateAvroBytes(dataGenerator: AvroDataGenerator, `object`: Any, consumer: ResultConsumer<Boolean, ByteArray?>, schemasData: SchemasData) {
        // genericData is null when the row has no holder object set.
        val genericData = schemasData.schemaHolderObject?.getGenericDataRecord(schemasData.schema, `object`)
        Logger.debug("AvroDataProducer","generateAvroBytes : avroDatabytes: genericData created")
        // The first pass serializes the object's own record; the second pass below serializes the
        // envelope around it.
        var avroDatabytes = dataGenerator.serializeRecord(genericData, schemasData.schema)
        if (avroDatabytes == null) {
            Logger.error("AvroDataProducer","generateAvroBytes : avroDatabytes to return is null")
            consumer.accept(false, null)
            return
        }

        // Wrap the record bytes together with the enterprise ID and the schema registry ID
        val mainSchema = SchemaBuilder.builder()
            .record("AvroMainSchemaData")
            .namespace("io.esper.avroserialization")
            .fields()
            .name("avroData").type().nullable().bytesType().noDefault()
            .name("enterpriseID").type().nullable().stringType().noDefault()
            .name("schemaID").type().nullable().intType().noDefault()
            .endRecord().toString()
        Logger.debug("AvroDataProducer","generateAvroBytes : mainSchema - ${mainSchema}")

        // Avro bytes fields are written from a ByteBuffer, so the inner record bytes are wrapped
        // rather than copied into a new array.
        val byteBuffer = ByteBuffer.wrap(avroDatabytes)
        val schemaToWorkOn = Schema.Parser().parse(mainSchema)
        val enterpriseRecord = GenericRecordBuilder(schemaToWorkOn)
        enterpriseRecord.set("avroData", byteBuffer)
        enterpriseRecord.set("enterpriseID", enterpriseId)
        // For a reused schema this is the ID loaded from the database; otherwise it is the ID just
        // returned by the registry.
        enterpriseRecord.set("schemaID", schemasData.SchemaRegistryID)
        Logger.debug("AvroDataProducer","generateAvroBytes : mainSchema schemaRegistryID - ${schemasData.SchemaRegistryID}")
        avroDatabytes = dataGenerator.serializeRecord(enterpriseRecord.build(), schemaToWorkOn)
        Logger.debug("AvroDataProducer","generateAvroBytes : final avroDatabytes to return size - ${avroDatabytes?.size}")

        if (avroDatabytes == null) {
            consumer.accept(false, null)
            return
        }
        try {
            // Success is reported only from the compression callback, and that callback's second
            // argument is ignored.
            app.codec.compressData(avroDatabytes, "AvroDataProducer") { data, _ ->
                consumer.accept(true, data)
            }
        } catch (ex: Exception) {
            Logger.errorWithThrowable("AvroDataProducer","generateAvroBytes : error compressing data",ex)
            consumer.accept(false, null)
        }
    }

    internal suspend fun schemaRegistryInteractions(
        dataGenerator: AvroDataGenerator,
        database: AvroSchemaDatabaseHandler,
        avroDataProvider: AvroDataProvider,
        obj: Any,
        schemaData: SchemasData,
        consumer: ResultConsumer<Boolean, ByteArray?>
    ) {
        val methodName = "schemaRegistryInteractions"
        val schemaRegistryHandler = SchemaRegistryHandler()
        // The schema text is escaped so it can sit inside the {"schema" : "..."} JSON body sent to
        // the registry.
        val schemaJsonPayload = dataGenerator.toJsonPayload(schemaData.SchemaString)
        val registryID = schemaRegistryHandler.registerSchema(
            schemaJsonPayload,
            avroDataProvider.registryUrl
        )
        Logger.debug("AvroDataProducer","$methodName: Schema Registry  returned  ID is ${registryID}")
        // A returned ID of -1 is treated as failed registration, and nothing is written to the
        // database.
        if (registryID == -1) {
            Logger.debug("AvroDataProducer","$methodName: Registration with Schema registry failed, Avro data generation failed ")
            consumer.accept(false, null)
            return
        }
        // The ID is set on the row before saving, so both the stored row and the envelope carry
        // the registry's ID.
        schemaData.SchemaRegistryID = registryID
        // An id of 0 marks a row not yet in the database, which is inserted; any other id is
        // updated, and -1L from either call counts as failure.
        val dbCanBeEdited = if (schemaData.id != 0) {
            database.update(schemaData) != -1L
        } else {
            database.insert(schemaData) != -1L
        }
        if (!dbCanBeEdited) {
            Logger.debug("AvroDataProducer", "$methodName: Updating db failure")
            consumer.accept(false, null)
            return
        }
        Logger.debug("AvroDataProducer","$methodName: Updating db successful")
        generateAvroBytes(dataGenerator, obj, consumer, schemaData)
    }

    internal suspend fun updateCurrentSchema(currentSchema: SchemasData, newSchemaHolder: SchemaHolder?, avroDataProvider: AvroDataProvider, obj: Any, consumer: ResultConsumer<Boolean, ByteArray?>) {
        currentSchema.apply {
            this.schemaHolderObject = newSchemaHolder
            // The holder is stored as Gson JSON so that later calls can deserialize it and compare
            // it with a newly derived one.
            this.schemaHolder = serializer.toJson(newSchemaHolder)
            this.schema = newSchemaHolder?.getRecordSchema()
            // The schema is written as compact single-line JSON, or as an empty string when there
            // is no holder.
            this.SchemaString = this.schema?.toString(false) ?: ""
        }
        Logger.debug("AvroDataProducer","updateCurrentSchemaAndcallSchemaRegistry : SchemaString - ${currentSchema.SchemaString}")
        // Every schema change is registered again, so the row's registry ID is replaced by the ID
        // returned for the new schema text.
        schemaRegistryInteractions(avroGenerator, databaseHandler, avroDataProvider, obj, currentSchema, consumer)
    }

}
