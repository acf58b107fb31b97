/*
 * Serves the DeviceDataEntity rows of TelemetryDatabase through BaseContentProvider, which
 * receives from this subclass its authority, its table name, how to decode JSON, and the DAO and
 * database to use. Incoming ContentValues hold a JSON string under the key equal to tableName, and
 * Gson turns it into one entity or a list. The DAO and database are looked up on each call from
 * the provider's context, which must already be attached because of the !! assertion.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentValues
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.esper.analytics.db.BaseDao
import io.esper.telemetry.db.DeviceDataEntity
import io.esper.telemetry.db.TelemetryDatabase

/**
 * Serves the telemetry DEVICE_DATA table. Callers pass rows as JSON under the key named by
 * tableName.
 */
class DeviceDataEntityContentProvider : BaseContentProvider<DeviceDataEntity>() {
    override val tag = "DeviceDataEntityContentProvider"
    override val authority = "io.esper.telemetry.provider"
    override val tableName = "DEVICE_DATA"

    init {
        // Runs after the property overrides above, so authority and tableName already hold their
        // values; inside the base constructor they would still be null.
        initMatcher()
    }

    /**
     * Reads the value stored under the key "DEVICE_DATA", which should be a JSON array. The
     * anonymous TypeToken keeps the List<DeviceDataEntity> element type, which erasure would
     * otherwise drop. A null ContentValues throws IllegalArgumentException.
     */
    override fun getModelObjectList(values: ContentValues?): List<DeviceDataEntity> {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else Gson().fromJson<List<DeviceDataEntity>>(
            values.getAsString(tableName),
            object : TypeToken<List<DeviceDataEntity>>() {}.type
        )
    }

    override fun getModelObject(values: ContentValues?): DeviceDataEntity {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else Gson().fromJson<DeviceDataEntity>(
            values.getAsString(tableName), DeviceDataEntity::class.java
        )
    }

    override fun getDao(): BaseDao<DeviceDataEntity> {
        return TelemetryDatabase.getDatabase(context!!).deviceDataDao()
    }

    override fun getDatabase(): RoomDatabase {
        return TelemetryDatabase.getDatabase(context!!)
    }
}
