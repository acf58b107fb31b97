/*
 * Room database holding only the DEVICE_DATA table, with DeviceData columns converted by
 * DeviceDataConverter. getDatabase hands out one shared instance per process.
 */
package io.esper.telemetry.db

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [DeviceDataEntity::class], version = 8, exportSchema = false)
@TypeConverters(DeviceDataConverter::class)
abstract class TelemetryDatabase : RoomDatabase() {

    abstract fun deviceDataDao(): DeviceDataDao

    companion object {

        @Volatile
        private var instance: TelemetryDatabase? = null

        private val lock = Any()


        fun getDatabase(context: Context): TelemetryDatabase {
            // The volatile read skips the lock once the instance is set. The second check inside
            // the lock stops two threads from each creating a database.
            return instance ?: synchronized(lock) {
                instance ?: create(context).also {
                    instance = it
                }
            }
        }

    }

}
