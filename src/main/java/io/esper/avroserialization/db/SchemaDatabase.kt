/*
 * Declares the Room database holding only the schema table, at version 3, with schema export off.
 */
package io.esper.avroserialization.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
        entities = [SchemasData::class],
        version = 3,
        exportSchema = false
)

abstract class SchemaDatabase : RoomDatabase() {
    abstract fun dao(): SchemaDao
}
