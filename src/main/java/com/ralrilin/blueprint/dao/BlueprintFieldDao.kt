/*
 * Room data-access object for the blueprintfields table that serves both the shared record store
 * and BaseDao. Lookups by name LEFT JOIN the blueprint table on parent_name, so a field with no
 * matching parent row still comes back, with null parent columns.
 */
package com.ralrilin.blueprint.dao

import androidx.room.Dao
import androidx.room.Query
import app.sync.AbstractRecordStore
import io.esper.analytics.db.BaseDao
import com.ralrilin.elrarex.models.device_template.BlueprintField

@Dao
abstract class BlueprintFieldDao: AbstractRecordStore<BlueprintField>(), BaseDao<BlueprintField> {
    /**
     * The content provider's update; matches the row by id.
     */
    override fun update(item: BlueprintField): Int = updateEvent(item)

    /**
     * Runs the same statement as deleteAll but returns no count of removed rows.
     */
    @Query("DELETE from blueprintfields")
    abstract fun clearFields()

    @Query("DELETE FROM blueprintfields WHERE name = :field")
    abstract fun deleteField(field: String)

    @Query("DELETE FROM blueprintfields")
    abstract override fun deleteAll(): Int

    @Query("SELECT * FROM blueprintfields")
    abstract fun getAllFields(): List<BlueprintField>

    /**
     * A row qualifies only when its message is present and not blank: null and '' are both
     * excluded.
     */
    @Query("SELECT * FROM blueprintfields WHERE field_error_message NOT NULL AND field_error_message <> ''")
    abstract fun getErrorFields(): List<BlueprintField>

    @Query("SELECT * FROM blueprintfields LEFT JOIN blueprint ON parent_name = blueprint.name " +
            "WHERE blueprintfields.name = :name")
    /**
     * getFieldsByKey runs this same query, and getField returns it as a single nullable row.
     */
    abstract fun getFieldsByName(name: String): List<BlueprintField>

    @Query("SELECT * FROM blueprintfields LEFT JOIN blueprint ON parent_name = blueprint.name " +
            "WHERE blueprintfields.name = :key")
    /**
     * The key argument is matched against the name column, so this returns exactly what
     * getFieldsByName returns for the same string.
     */
    abstract fun getFieldsByKey(key: String): List<BlueprintField>

    @Query("SELECT * FROM blueprintfields LEFT JOIN blueprint ON parent_name = blueprint.name " +
            "WHERE blueprintfields.name = :name")
    /**
     * Room maps only the first matching row here and returns null when none match.
     */
    abstract fun getField(name: String): BlueprintField?

    @Query("SELECT COUNT(*) FROM blueprintfields WHERE name = :name")
    abstract fun countField(name: String): Int

    /**
     * Returns only the field_value column of the matching row; null when no row has this name or
     * its value is null.
     */
    @Query("SELECT field_value FROM blueprintfields LEFT JOIN blueprint " +
            "ON parent_name = blueprint.name WHERE blueprintfields.name = :name")
    /**
     * With duplicate names, only the first matching row's value is returned.
     */
    abstract fun getFieldValue(name: String): String?

    @Query("select distinct name from blueprintfields")
    abstract fun getFieldNames(): List<String>
}
