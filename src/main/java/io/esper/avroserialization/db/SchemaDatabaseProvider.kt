/*
 * Holds one process-wide SchemaDatabase, built on the first request using double-checked locking
 * and reused after that.
 */
package io.esper.avroserialization.db

import android.content.Context
import androidx.room.Room

object SchemaDatabaseProvider {
    /**
     * Volatile so a thread that reads a non-null value also sees the fully built database.
     */
    @Volatile
    private var instance: SchemaDatabase? = null

    /**
     * The database file is named after the table, and the application context is used so the
     * singleton keeps no shorter-lived context; on any version change without a migration, all
     * stored schemas are dropped.
     */
    private fun buildDatabase(context: Context): SchemaDatabase =
            Room.databaseBuilder(context.applicationContext,
                    SchemaDatabase::class.java,
                    SchemasData.TABLE_NAME
            )
                    .fallbackToDestructiveMigration()
                    .build()

    fun getDatabase(context: Context): SchemaDatabase {
        if (instance == null) {
            synchronized(SchemaDatabase::class) {
                if (instance == null) instance = buildDatabase(context)
            }
        }
        return instance!!
    }
}
