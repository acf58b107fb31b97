package com.ralrilin.elrarex.database.dao

import android.database.Cursor
import io.esper.analytics.db.EventDao
import io.selvarex.commons.EsperSharedData
import kotlinx.coroutines.flow.Flow

/**
 * Shared entries are addressed by a group and a key within that group.
 */
interface EsperSharedDataDao : EventDao<EsperSharedData> {
    val allSharedData: Cursor

    override fun deleteAll(): Int

    fun deleteAllInGroup(group: String?): Int

    fun delete(group: String?, key: String?): Int

    fun updateSharedData(data: EsperSharedData): Int

    fun getSharedData(group: String?, key: String?): EsperSharedData?

    fun get(group: String, key: String): Cursor

    fun observeSharedDataValue(key: String?): Flow<String>

    fun getAllInGroup(group: String): Cursor

    fun insertSharedData(arr: Array<EsperSharedData>): LongArray

    fun addSharedData(data: EsperSharedData): Long

    // Updates the entry stored under the same group and key, or inserts it when missing
    fun saveSharedData(data: EsperSharedData): Long {
        return if (getSharedData(data.dataGroup, data.dataKey) != null) {
            // The update path returns an affected-row count widened to Long, while the insert path
            // returns whatever addSharedData returns. Callers therefore get different kinds of
            // number depending on the path.
            updateSharedData(data).toLong()
        } else {
            addSharedData(data)
        }
    }
}
