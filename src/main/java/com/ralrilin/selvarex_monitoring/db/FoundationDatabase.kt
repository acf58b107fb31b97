/*
 * Room database holding FoundationOtaEvent rows in Foundation.db at schema version 2, built lazily
 * as one process-wide instance. Opening a version 1 file runs MIGRATION_1_2, which adds the
 * details column so the stored table matches the entity.
 */
package com.ralrilin.selvarex_monitoring.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
        entities = [
            FoundationOtaEvent::class
        ],
        version = 2,
        exportSchema = false
)
abstract class FoundationDatabase: RoomDatabase() {
    abstract val eventDao: FoundationOtaEventDao

    companion object {
        @Volatile
        private var instance: FoundationDatabase? = null

        fun getInstance(context: Context): FoundationDatabase  {
            // The volatile read skips the lock once the database is built, and the second null
            // check inside the lock stops two threads that both saw null from each building one.
            return instance ?: synchronized(this) {
                if (instance == null) {
                    val builder = Room
                            .databaseBuilder(context.applicationContext, FoundationDatabase::class.java, "Foundation.db")
                            .addMigrations(MIGRATION_1_2)
                    instance = builder.build()
                }
                return instance!!
            }
        }

        /**
         * Existing rows get details as NULL, which matches the entity's nullable default.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE FoundationOtaEvents ADD COLUMN `details` TEXT DEFAULT NULL")
            }
        }
    }
}
