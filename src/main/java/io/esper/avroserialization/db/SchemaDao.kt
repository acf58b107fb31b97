/*
 * Room queries for the schema table: lookup by name and holder, an insert that aborts on a key
 * conflict and therefore throws rather than returning an id, and an update matched by primary key.
 */
package io.esper.avroserialization.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.esper.analytics.db.EventDao

/**
 * Also extends EventDao typed to SchemasData, whose members come along with these.
 */
@Dao
interface SchemaDao : EventDao<SchemasData> {
    /**
     * Matches on name AND holder. If several rows match, only one is returned.
     */
    @Throws(Exception::class)
    @Query("SELECT * FROM " + SchemasData.TABLE_NAME + " WHERE " + SchemasData.SCHEMA_NAME_COLUMN_NAME + " = :schemaName AND " + SchemasData.SCHEMA_HOLDER_COLUMN_NAME + " = :schemaHolder")
    suspend fun getSchema(schemaName: String, schemaHolder: String): SchemasData?

    @Throws(Exception::class)
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert2(schemasData: SchemasData): Long

    /**
     * Matches the row by primary key; an id with no row changes nothing and raises no error.
     */
    @Throws(Exception::class)
    @Update
    suspend fun update(schemasData: SchemasData)

}
