package com.ralrilin.elrarex.database.dao

import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteQuery
import io.selvarex.commons.EsperSharedData
import kotlinx.coroutines.flow.Flow

/**
 * Shared entries are addressed by a group and a key within that group.
 */
interface EsperSharedDataDao {
    fun insert(data: EsperSharedData): Long

    fun insertAll(data: List<@JvmWildcard EsperSharedData>): List<Long>

    fun updateSharedDataList(data: List<@JvmWildcard EsperSharedData>): Int

    fun rawQuery(query: SupportSQLiteQuery): Cursor

    fun getAllSharedData(): Cursor

    fun deleteAll(): Int

    fun deleteAllInGroup(group: String?): Int

    fun delete(group: String?, key: String?): Int

    fun updateSharedData(data: EsperSharedData): Int

    fun findSharedData(group: String?, key: String?): EsperSharedData?

    fun get(group: String?, key: String?): Cursor

    fun observeDataValue(key: String?): Flow<String?>

    fun getAllInGroup(group: String?): Cursor

    fun insertSharedDataArray(arr: Array<EsperSharedData>): LongArray

    fun insertSharedDataRecord(data: EsperSharedData): Long

    // Updates the entry stored under the same group and key, or inserts it when missing
    fun insertSharedData(data: EsperSharedData): Long {
        return if (findSharedData(data.dataGroup, data.dataKey) != null) {
            // The update path returns an affected-row count widened to Long, while the insert path
            // returns whatever insertSharedDataRecord returns. Callers therefore get different kinds of
            // number depending on the path.
            updateSharedData(data).toLong()
        } else {
            insertSharedDataRecord(data)
        }
    }
}
