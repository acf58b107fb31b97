/*
 * Connects the base provider's routing to the BlueprintField table under its own authority, using
 * the ElraRexDatabase singleton for the DAO and database. Writes arrive as JSON in the
 * ContentValues under the "BlueprintField" key, and Gson decodes it into one field or a list.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentValues

import androidx.room.RoomDatabase

import com.ralrilin.elrarex.database.ElraRexDatabase
import com.ralrilin.elrarex.models.device_template.BlueprintField

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.esper.analytics.db.BaseDao

/***
 * Content Provider for the [BlueprintField] table data of the local database
 */
class BlueprintFieldContentProvider: BaseContentProvider<BlueprintField>() {

    override val authority: String = "io.esper.blueprint.provider"

    override val tag: String = "BlueprintFieldContentProvider"

    override val tableName: String = "BlueprintField"

    /**
     * This runs after the three property initializers above, so the matcher registers URIs with
     * the final authority and table name.
     */
    init {
        initMatcher()
    }

    override fun getDao(): BaseDao<BlueprintField> {
        return ElraRexDatabase.getInstance(context).blueprintDao()
    }

    override fun getDatabase(): RoomDatabase {
        return ElraRexDatabase.getInstance(context)
    }

    /**
     * The TypeToken keeps the element type, so the decoded list holds BlueprintField objects. A
     * null ContentValues throws before any parsing happens.
     */
    override fun getModelObjectList(contentValues: ContentValues?): List<BlueprintField> {
        return if (contentValues == null) {
            throw IllegalArgumentException("Invalid content values passed")
        } else {
            val typeToken = object : TypeToken<List<BlueprintField>>() {}
            Gson().fromJson(contentValues.getAsString(tableName), typeToken.type) as List<BlueprintField>
        }
    }

    /**
     * Used for subgroup inserts and table-URI updates, and it reads the same key as the batch
     * decoder.
     */
    override fun getModelObject(contentValues: ContentValues?): BlueprintField {
        return if (contentValues == null) {
            throw IllegalArgumentException("Invalid content values passed")
        } else {
            Gson().fromJson(
                contentValues.getAsString(tableName),
                BlueprintField::class.java
            )
        }
    }
}
