/*
 * Gives in-process code direct access to the EsperSharedData table of ElraRexDatabase through the
 * SharedDataProvider interface, without going through a content provider. Each method forwards to
 * EsperSharedDataDao and returns its cursor, row count or row id unchanged. The DAO is resolved
 * lazily on first use, so building this class does not open the database.
 */
package com.ralrilin.elrarex.database.providers

import android.content.Context
import android.database.Cursor
import com.ralrilin.elrarex.database.ElraRexDatabase
import com.ralrilin.elrarex.database.dao.EsperSharedDataDao
import io.selvarex.commons.EsperSharedData
import io.selvarex.commons.SharedDataProvider
import kotlinx.coroutines.flow.Flow

class EsperSharedDataProviderImpl(private val context: Context) : SharedDataProvider
{
    // Resolved on first access and then reused for every later call on this instance.
    private val esperSharedDataDao: EsperSharedDataDao by lazy {
        ElraRexDatabase.getInstance(context).esperSharedDataDao()
    }

    override fun delete(dataGroup: String?, dataKey: String?): Int {
        return esperSharedDataDao.delete(dataGroup, dataKey)
    }

    override fun deleteAll(): Int {
        return esperSharedDataDao.deleteAll()
    }

    override fun deleteAllInGroup(dataGroup: String?): Int = esperSharedDataDao.deleteAllInGroup(dataGroup)

    override fun get(dataGroup: String?, dataKey: String?): Cursor {
        return esperSharedDataDao.get(dataGroup, dataKey)
    }

    fun getAll(): Cursor? {
        return esperSharedDataDao.getAllSharedData()
    }

    override fun getAllInGroup(dataGroup: String?): Cursor {
        return esperSharedDataDao.getAllInGroup(dataGroup)
    }

    override fun getDeviceAliasNameAsFlow(): Flow<String?> {
        // Watches the value stored under the key "deviceAlias" and emits it again whenever the
        // DAO's flow sees a change.
        return esperSharedDataDao.observeDataValue("deviceAlias")
    }

    // A null group or key makes requireNotNull throw IllegalArgumentException before any insert
    // runs. A null dataValue is stored as it is. The returned Long is the DAO's insert result.
    override fun putValue(dataGroup: String?, dataKey: String?, dataValue: String?): Long {
        val esperSharedData = EsperSharedData().apply {
            this.dataGroup = requireNotNull(dataGroup)
            this.dataKey = requireNotNull(dataKey)
            this.dataValue = dataValue
        }
        return esperSharedDataDao.insertSharedData(esperSharedData)
    }

    // Builds an entity that matches the row by group and key, then overwrites its value. It
    // returns the number of rows the DAO updated, or 0 when no row matches.
    fun update(dataGroup: String, dataKey: String, dataValue: String?): Int {
        val esperSharedData = EsperSharedData().apply {
            this.dataGroup = dataGroup
            this.dataKey = dataKey
            this.dataValue = dataValue
        }
        return esperSharedDataDao.updateSharedData(esperSharedData)
    }
}
