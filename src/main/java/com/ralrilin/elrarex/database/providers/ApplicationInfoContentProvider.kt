/*
 * Serves the ApplicationInfo table through the base provider's URI routing, using the
 * ElraRexDatabase singleton for its DAO and database. Callers send rows as JSON stored in the
 * ContentValues under a key equal to tableName. Gson turns that JSON into one object for single
 * writes or a list for batch writes.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentValues

import androidx.room.RoomDatabase

import com.ralrilin.elrarex.database.ElraRexDatabase
import com.ralrilin.elrarex.models.device_template.ApplicationInfo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.esper.analytics.db.BaseDao

class ApplicationInfoContentProvider: BaseContentProvider<ApplicationInfo>() {

    override val authority: String = "io.esper.applicationinfo.provider"

    override val tag: String = "ApplicationInfoContentProvider"

    override val tableName: String = "ApplicationInfo"

    /**
     * Property initializers and init blocks run in declaration order, so authority and tableName
     * already hold their values when initMatcher registers URIs with them.
     */
    init {
        initMatcher()
    }

    override fun getDao(): BaseDao<ApplicationInfo> {
        return ElraRexDatabase.getInstance(context).applicationInfoDao()
    }

    override fun getDatabase(): RoomDatabase {
        return ElraRexDatabase.getInstance(context)
    }

    override fun getModelObjectList(contentValues: ContentValues?): List<ApplicationInfo> {
        return if (contentValues == null) {
            throw IllegalArgumentException("Invalid content values passed")
        } else {
            // The anonymous TypeToken subclass keeps the generic List<ApplicationInfo> type at
            // runtime, so Gson builds ApplicationInfo elements instead of untyped maps.
            val typeToken = object : TypeToken<List<ApplicationInfo>>() {}
            Gson().fromJson(contentValues.getAsString(tableName), typeToken.type) as  List<ApplicationInfo>
        }
    }

    /**
     * Reads the same "ApplicationInfo" key as the list decoder, so single and batch callers must
     * both use the table name as the key.
     */
    override fun getModelObject(contentValues: ContentValues?): ApplicationInfo {
        return if (contentValues == null) {
            throw IllegalArgumentException("Invalid content values passed")
        } else {
            Gson().fromJson(
                contentValues.getAsString(tableName),
                ApplicationInfo::class.java
            )
        }
    }

}
