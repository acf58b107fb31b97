package com.ralrilin.selvarex_monitoring.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update
import io.esper.analytics.db.BaseDao
import io.esper.analytics.db.EventDao
import io.selvarex.commons.models.DeviceStatusEntity

/**
 * Rows of the DeviceStatus table, written by AdditionalStatusReporter and AdditionalDataMigration
 * and served to companions through DeviceStatusContentProvider.
 */
@Dao
interface DeviceStatusDao : EventDao<DeviceStatusEntity>, BaseDao<DeviceStatusEntity> {
    @Update
    override fun update(item: DeviceStatusEntity): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStatus(status: DeviceStatusEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStatuses(statuses: List<DeviceStatusEntity>): List<Long>
}
