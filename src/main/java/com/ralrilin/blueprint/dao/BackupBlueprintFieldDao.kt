/*
 * Room data-access object for the backupfields table, built on the shared record store. Reads
 * return every row, the distinct keys, or one row by key joined to backupconfigs through
 * configs_name.
 */
package com.ralrilin.blueprint.dao

import androidx.room.Dao
import androidx.room.Query
import app.sync.AbstractRecordStore
import com.ralrilin.elrarex.models.device_template.BackupBlueprintField

@Dao
abstract class BackupBlueprintFieldDao : AbstractRecordStore<BackupBlueprintField>() {
    @Query("SELECT * FROM backupfields")
    abstract fun getAllBackupFields(): List<BackupBlueprintField>

    //This will delete contents on backup table
    @Query("DELETE FROM backupfields")
    abstract override fun deleteAll(): Int

    /**
     * Runs the same statement as deleteAll but returns no count of removed rows.
     */
    @Query("DELETE FROM backupfields")
    abstract fun clearBackupFields()

    @Query("SELECT DISTINCT key FROM backupfields")
    abstract fun getBackupFieldNames(): List<String>

    @Query("""SELECT * FROM backupfields LEFT JOIN backupconfigs ON configs_name = backupconfigs.name
    WHERE key = :key""")
    abstract fun getBackupField(key: String): BackupBlueprintField

}
