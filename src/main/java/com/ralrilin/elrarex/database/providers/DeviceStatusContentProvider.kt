/*
 * Serves DeviceStatusEntity rows from DeviceStatusDatabase through BaseContentProvider, supplying
 * the authority, the table name and the JSON decoding. Each write sends a JSON string stored under
 * the "DeviceStatus" key of its ContentValues. Gson decodes it into one entity or a list, and the
 * DAO is then taken from a database looked up from the provider's context.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentValues
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrilin.selvarex_monitoring.db.DeviceStatusDatabase
import io.esper.analytics.db.BaseDao
import io.selvarex.commons.models.DeviceStatusEntity

class DeviceStatusContentProvider : BaseContentProvider<DeviceStatusEntity>() {
    override val tag = "DeviceStatusContentProvider"
    override val authority = "io.esper.devicestatus.provider"
    override val tableName = "DeviceStatus"

    init {
        // Called after the overrides above, so the matcher sees this provider's authority and
        // table name instead of null values.
        initMatcher()
    }

    override fun getModelObjectList(values: ContentValues?): List<DeviceStatusEntity> {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else Gson().fromJson<List<DeviceStatusEntity>>(
            values.getAsString(tableName),
            object : TypeToken<List<DeviceStatusEntity>>() {}.type
        )
    }

    /**
     * Decodes the single JSON object stored under "DeviceStatus". If the ContentValues are null,
     * it throws instead of returning an empty entity.
     */
    override fun getModelObject(values: ContentValues?): DeviceStatusEntity {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else Gson().fromJson<DeviceStatusEntity>(
            values.getAsString(tableName), DeviceStatusEntity::class.java
        )
    }

    override fun getDao(): BaseDao<DeviceStatusEntity> {
        // statusDao is read as a property of the database, not called as a function like the DAOs
        // in the other providers.
        return DeviceStatusDatabase.getDatabase(context!!).statusDao
    }

    override fun getDatabase(): RoomDatabase {
        return DeviceStatusDatabase.getDatabase(context!!)
    }
}
