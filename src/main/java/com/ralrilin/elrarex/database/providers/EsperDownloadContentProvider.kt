/*
 * Serves DownloadModel rows from DownloadDatabase through BaseContentProvider. Callers place a
 * JSON string, either one object or an array, under the "Download" key, and Gson decodes it. The
 * DAO and database are obtained through DownloadDatabase.getInstance each time the base class asks
 * for them.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentValues
import androidx.room.RoomDatabase
import com.alviza.installer.download.DownloadModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrilin.download.db.DownloadDatabase
import io.esper.analytics.db.BaseDao

class EsperDownloadContentProvider : BaseContentProvider<DownloadModel>() {
    override val tag = "EsperDownloadContentProvider"
    override val authority = "io.esper.download.provider"
    override val tableName = "Download"

    init {
        // Placed after the overrides so that authority and tableName are already set when the
        // matcher is built.
        initMatcher()
    }

    /**
     * The TypeToken subclass keeps the generic List<DownloadModel> type for Gson. A null
     * ContentValues throws IllegalArgumentException.
     */
    override fun getModelObjectList(values: ContentValues?): List<DownloadModel> {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else Gson().fromJson<List<DownloadModel>>(
            values.getAsString(tableName),
            object : TypeToken<List<DownloadModel>>() {}.type
        )
    }

    override fun getModelObject(values: ContentValues?): DownloadModel {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else Gson().fromJson<DownloadModel>(
            values.getAsString(tableName), DownloadModel::class.java
        )
    }

    override fun getDao(): BaseDao<DownloadModel> {
        // context is passed without a non-null assertion, so what happens when the provider has no
        // context depends on DownloadDatabase.getInstance.
        return DownloadDatabase.getInstance(context).downloadDao()
    }

    override fun getDatabase(): RoomDatabase {
        return DownloadDatabase.getInstance(context)
    }
}
