/*
 * Keeps a second copy of the blueprint field table so it can be put back later. Copying reads the
 * current fields from BlueprintManager and, in one transaction, replaces every backup row with a
 * field-for-field copy. Restoring first carries each current error message onto the backup row
 * with the same field name, then replaces every blueprint row with the backup rows in one
 * transaction. Both methods report success as a Boolean and turn only SQLiteException into false;
 * any other exception reaches the caller.
 */
package com.ralrilin.elrarex.database

import android.content.Context
import android.database.sqlite.SQLiteException
import com.ralrilin.devicesettings.BlueprintManager
import com.ralrilin.elrarex.models.device_template.BackupBlueprintField
import com.ralrilin.elrarex.models.device_template.BlueprintField
import app.logging2.Logger

object BlueprintBackup {

    private const val TAG = "DatabaseBackupUtils"

    fun copyBlueprintToBackup(context: Context): Boolean {
        Logger.debug(TAG, "copyBlueprintTableToBackupTable: invoked")
        val database = ElraRexDatabase.getInstance(context)

        return try {
            val blueprintFields = BlueprintManager.getInstance(context).getBlueprintFields()
            Logger.debug(TAG, "copyBlueprintTableToBackupTable: blueprintFields : $blueprintFields")

            // Delete and insert run inside one runInTransaction block, so a throwing insert is not
            // committed and the earlier backup rows are kept rather than being left as an empty
            // table. The fields are read from BlueprintManager before the transaction starts.
            database.runInTransaction(Runnable {
            database.backupBlueprintDao().deleteAll()
            database.backupBlueprintDao().insertAll(
                blueprintFields.map { blueprint_field: BlueprintField ->
                    BackupBlueprintField(
                        blueprint_field.name_of_field,
                        blueprint_field.value,
                        blueprint_field.type,
                        blueprint_field.section,
                        blueprint_field.processor,
                        blueprint_field.locked,
                        blueprint_field.clazz,
                        blueprint_field.id,
                        blueprint_field.field_error_message
                    )
                }
            )
            })

            Logger.debug(TAG, "copyBlueprintTableToBackupTable: copy successful")
            true
        } catch (e: SQLiteException) {
            Logger.error(TAG, "copyBlueprintTableToBackupTable: error occurred : $e")
            false
        }
    }

    fun restoreBlueprintFromBackup(context: Context): Boolean {
        Logger.debug(TAG, "restoreBlueprintTableFromBackupTable: invoked")
        val database = ElraRexDatabase.getInstance(context)

        return try {
            val errorFields = database.blueprintDao().getErrorFields()
            if (errorFields != null && errorFields.isNotEmpty()) {
                Logger.debug(TAG, "restoreBlueprintTableFromBackupTable: errorFieldList : $errorFields")
                // Only the error message is taken from the live table. A field with no backup row
                // is logged and skipped. These updates run outside the later transaction, so they
                // are already written if the restore then fails.
                for (field in errorFields) {
                    val errorField = database.backupBlueprintDao().getBackupField(field.name_of_field)
                    if (errorField != null) {
                        // Example: the live field "x" has the message "bad" and backup row "x" has
                        // null. Backup "x" now holds "bad", and the restore below writes "bad"
                        // back into the live row along with the other backup values.
                        errorField.field_error_message = field.field_error_message
                        database.backupBlueprintDao().updateEvent(errorField)
                    } else {
                        Logger.error(TAG, "restoreBlueprintTableFromBackupTable: errorField is null")
                    }
                }
            }

            val backupFields = database.backupBlueprintDao().getAllBackupFields().toList()

            backupFields?.let { backup ->
                val updatedFields: MutableList<BlueprintField> = ArrayList()
                for (field in backup) {
                    updatedFields.add(
                        BlueprintField(
                            field.name_of_field,
                            field.value,
                            field.type,
                            field.section,
                            field.processor,
                            field.locked,
                            field.clazz,
                            field.id,
                            field.field_error_message
                        )
                    )
                }

                // Every live row is replaced, including fields that have no backup row. An empty
                // backup table therefore leaves the blueprint table empty and still returns true.
                database.runInTransaction(Runnable {
                    database.blueprintDao().deleteAll()
                    database.blueprintDao().insertAll(updatedFields)
                })

                Logger.debug(TAG, "restoreBlueprintTableFromBackupTable: restore successful")
                true
            } ?: false
        } catch (e: SQLiteException) {
            Logger.error(TAG, "restoreBlueprintTableFromBackupTable: error occurred : $e")
            false
        }
    }

}
