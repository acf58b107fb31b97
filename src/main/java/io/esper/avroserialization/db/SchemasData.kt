/*
 * Room entity for one stored Avro schema: six persisted columns plus two ignored fields that hold
 * parsed forms in memory only. The Gson Expose marks let the persisted fields be serialized when
 * exposed-only filtering is on.
 */
package io.esper.avroserialization.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import io.esper.avroserialization.schema.SchemaHolder
import org.apache.avro.Schema

@Entity(tableName = SchemasData.TABLE_NAME)
data class SchemasData(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = ID_COLUMN_NAME) @field:com.google.gson.annotations.Expose val id: Int,
        @ColumnInfo(name = SCHEMA_NAME_COLUMN_NAME) @field:com.google.gson.annotations.Expose var schemaName: String,
        @ColumnInfo(name = SCHEMA_REGISTRY_ID_COLUMN_NAME) @field:com.google.gson.annotations.Expose var SchemaRegistryID: Int,
        @ColumnInfo(name = SCHEMA_STRING_COLUMN_NAME) @field:com.google.gson.annotations.Expose var SchemaString: String,
        @ColumnInfo(name = SCHEMA_HOLDER_COLUMN_NAME) @field:com.google.gson.annotations.Expose var schemaHolder: String?,
        @ColumnInfo(name = URL_COLUMN_NAME) @field:com.google.gson.annotations.Expose var URL: String? = null,

        @Ignore var schemaHolderObject: SchemaHolder? =  null,
        @Ignore var schema: Schema? = null
) {
    // Constructor with the stored columns only, used when reading rows
    constructor(
            id: Int,
            schemaName: String,
            SchemaRegistryID: Int,
            SchemaString: String,
            schemaHolder: String?,
            URL: String?
    ) : this(id, schemaName, SchemaRegistryID, SchemaString, schemaHolder, URL, null, null)

    /**
     * These names form the table layout and the DAO's query text; changing one needs a version
     * bump, which the provider's destructive fallback turns into wiping existing rows.
     */
    companion object {
        const val TABLE_NAME = "schema_data_table"
        const val ID_COLUMN_NAME = "schema_id"
        const val SCHEMA_NAME_COLUMN_NAME = "schema_name"
        const val SCHEMA_HOLDER_COLUMN_NAME = "schema_holder"
        const val SCHEMA_REGISTRY_ID_COLUMN_NAME = "schemaRegistery_ID"
        const val SCHEMA_STRING_COLUMN_NAME = "SchemaString"
        const val URL_COLUMN_NAME = "endpoint_URL"
    }

}
