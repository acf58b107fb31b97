/*
 * One stored event row: leaving id at 0 lets Room assign the next key on insert, and details may
 * be absent.
 */
package com.ralrilin.selvarex_monitoring.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "FoundationOtaEvents")
data class FoundationOtaEvent(
        @PrimaryKey(autoGenerate = true)
        val id: Int = 0,
        val type: String,
        val createTimeStamp: Long,
        val details: String? = null
)
