/*
 * Serves the SchemasData rows of SchemaDatabaseProvider's database through BaseContentProvider.
 * Payloads are JSON strings stored under the "schema_data_table" key. A list is decoded with a
 * plain Gson, but a single object is decoded with a Gson that reads only fields marked @Expose, so
 * the two paths can fill different fields from the same JSON.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentValues
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.esper.analytics.db.BaseDao
import io.esper.avroserialization.db.SchemaDatabaseProvider
import io.esper.avroserialization.db.SchemasData

class SchemaDataContentProvider: BaseContentProvider<SchemasData>() {
    override val tag = "SchemaDataContentProvider"
    override val authority = "io.esper.avro_schema.provider"
    override val tableName = "schema_data_table"

    init {
        // Called once the overrides above are set, so initMatcher sees real values.
        initMatcher()
    }

    override fun getModelObjectList(values: ContentValues?): List<SchemasData> {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else Gson().fromJson<List<SchemasData>>(
            values.getAsString(tableName),
            object : TypeToken<List<SchemasData>>() {}.type
        )
    }

    override fun getModelObject(values: ContentValues?): SchemasData {
        return if (values == null) {
            throw java.lang.IllegalArgumentException("Invalid content values passed")
        } else GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create().fromJson(
                values.getAsString(tableName), SchemasData::class.java
        )
    }

    override fun getDao(): BaseDao<SchemasData> {
        // At runtime the cast checks only BaseDao, because the SchemasData type argument is
        // erased.
        return SchemaDatabaseProvider.getDatabase(context!!).dao() as BaseDao<SchemasData>
    }

    override fun getDatabase(): RoomDatabase {
        return SchemaDatabaseProvider.getDatabase(context!!)
    }
}
