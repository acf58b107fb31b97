/*
 * Serves the EventEntity rows of AnalyticsDatabase through BaseContentProvider. Callers put a JSON
 * payload under the "Events" key, and Gson decodes it into a single event or a list. The DAO and
 * database are looked up from the provider's context, which must be non-null, whenever the base
 * class asks for them.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentValues
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.esper.analytics.db.AnalyticsDatabase
import io.esper.analytics.db.BaseDao
import io.esper.analytics.db.EventEntity

class EventEntityContentProvider : BaseContentProvider<EventEntity>() {

    override val tag = "EventEntityContentProvider"
    override val authority = "io.esper.goldeneye.provider"
    override val tableName = "Events"

    init {
        // Runs after the overrides, so the matcher is built with this provider's authority and
        // table name.
        initMatcher()
    }

    /**
     * The JSON array stored under "Events" is decoded through a TypeToken, so Gson knows the list
     * holds EventEntity. A null ContentValues throws IllegalArgumentException.
     */
    override fun getModelObjectList(values: ContentValues?): List<EventEntity> {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else Gson().fromJson<List<EventEntity>>(
            values.getAsString(tableName),
            object : TypeToken<List<EventEntity>>() {}.type
        )
    }

    override fun getModelObject(values: ContentValues?): EventEntity {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else {
            Gson().fromJson<EventEntity>(values.getAsString(tableName), EventEntity::class.java)
        }
    }

    override fun getDao(): BaseDao<EventEntity> {
        // The !! assertion throws if the provider is used before it has a context.
        return AnalyticsDatabase.getDatabase(context!!).eventDao()
    }

    override fun getDatabase(): RoomDatabase {
        return AnalyticsDatabase.getDatabase(context!!)
    }
}
