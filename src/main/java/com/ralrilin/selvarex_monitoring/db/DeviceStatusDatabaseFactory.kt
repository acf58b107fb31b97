/*
 * Builds the on-disk DeviceStatus.db Room database from the application context, and hands callers
 * its DAO through the shared instance in DeviceStatusDatabase.
 */
package com.ralrilin.selvarex_monitoring.db

import android.content.Context
import androidx.room.Room

object DeviceStatusDatabaseFactory {
    /**
     * Each call builds a new database object, while getStatusDao goes through the cached one.
     */
    fun createDatabase(context: Context) = buildDatabase(context)

    private fun buildDatabase(context: Context): DeviceStatusDatabase {
        return Room
                .databaseBuilder(context.applicationContext, DeviceStatusDatabase::class.java, "DeviceStatus.db")
                .build()
    }

    fun getStatusDao(context: Context): DeviceStatusDao {
        return DeviceStatusDatabase.getDatabase(context).statusDao
    }
}
