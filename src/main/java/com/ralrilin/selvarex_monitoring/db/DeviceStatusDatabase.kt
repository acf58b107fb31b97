/*
 * Room database with a single table for DeviceStatusEntity at schema version 1, handed out as one
 * shared instance that the factory builds on the first getDatabase call.
 */
package com.ralrilin.selvarex_monitoring.db

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import io.selvarex.commons.models.DeviceStatusEntity

@Database(
        entities = [
            DeviceStatusEntity::class
        ],
        version = 1,
        exportSchema = false
)
abstract class DeviceStatusDatabase: RoomDatabase() {
    abstract val statusDao: DeviceStatusDao

    companion object {
        private var instance: DeviceStatusDatabase? = null
        val lock = Any();

        /**
         * Creation is guarded by lock, so concurrent first calls build the database once and later
         * calls reuse it.
         */
        fun getDatabase(context: Context): DeviceStatusDatabase {
            synchronized(lock) {
                if (instance == null) {
                    instance = DeviceStatusDatabaseFactory.createDatabase(context)
                }
            }
            return instance!!
        }
    }
}
