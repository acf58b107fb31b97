/*
 * Room database for a single Events table of EventEntity rows, shared as one lazily built instance
 * created under the lock from getLock. Upgrades run the registered 1→2, 2→3 and 3→4 steps in
 * order; any other upgrade path, or a downgrade, drops and recreates the tables and loses stored
 * events.
 */
package io.esper.analytics.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import io.esper.analytics.models.LogSeverity

@Database(entities = [EventEntity::class], version = 4, exportSchema = true)
@TypeConverters(EventConverters::class)
abstract class AnalyticsDatabase : RoomDatabase() {
    abstract fun eventDao(): BaseEventDao

    /**
     * Empties the Events table and gives the number of removed events.
     */
    fun flush(): Int = eventDao().deleteAll()

    companion object {
        // Volatile so the unlocked read in getDatabase sees the instance once another thread has
        // assigned it.
        @Volatile
        private var INSTANCE: AnalyticsDatabase? = null

        // Upgrading from version 1 deletes every stored event.
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DELETE FROM Events")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both columns are nullable, so old rows read back with null feature and
                // subFeature.
                database.execSQL("ALTER TABLE Events ADD COLUMN `feature` TEXT")
                database.execSQL("ALTER TABLE Events ADD COLUMN `subFeature` TEXT")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A non-null column needs a default for existing rows; LOW's name matches the
                // entity's default severity.
                database.execSQL("ALTER TABLE Events ADD COLUMN `logSeverity` TEXT NOT NULL DEFAULT ${LogSeverity.LOW.name}")
            }
        }

        fun getDatabase(context: Context): AnalyticsDatabase {
            // The second check inside the lock stops two threads that both saw null from building
            // two databases.
            if (INSTANCE == null) {
                synchronized(getLock()) {
                    if (INSTANCE == null) {
                        INSTANCE = buildDatabase(context)
                    }
                }
            }
            return INSTANCE!!
        }

        private fun buildDatabase(context: Context): AnalyticsDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                AnalyticsDatabase::class.java,
                "Analytics.db"
            )
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .fallbackToDestructiveMigration()
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()
        }
    }
}
