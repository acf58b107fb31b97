/*
 * Reads and writes schema rows either directly through the local Room database or through
 * SchemaDataContentProviderHelper, choosing by whether the running app's package name equals one
 * fixed value. The database is opened lazily, on first direct access, through the shared
 * SchemaDatabaseProvider singleton. Each operation catches any exception, logs it and returns a
 * sentinel (null or -1) instead of throwing.
 */
package io.esper.avroserialization.db

import android.content.ContentUris
import android.content.Context
import app.logging2.Logger

class AvroSchemaDatabaseHandler(private val context: Context) {
    private val logTag = "AvroSchemaDatabaseHandler"
    /**
     * Built only on first use, so an app that takes the content-provider path never opens the
     * database.
     */
    private val lazyDatabase: SchemaDatabase by lazy { SchemaDatabaseProvider.getDatabase(context) }

    private val packageName =  context.packageName

    private fun getDatabase(): SchemaDatabase {
        return lazyDatabase
    }

    suspend fun getSchema(schemaName: String, schemaHolder: String): SchemasData? {
        try {
            // Only the matching package queries Room directly; every other package goes through
            // the content provider helper.
            if ( packageName == "io.selvarex.elrarex") {
                return getDatabase().dao().getSchema(schemaName, schemaHolder)
            } else {
                return SchemaDataContentProviderHelper.getSchema(
                        context,
                        schemaName,
                        schemaHolder
                )
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(
                    logTag,
                    "getSchema:failed db operations with exception ${e.message}",
                    e
            )
            return null
        }
    }

    suspend fun insert(data: SchemasData): Long {
        var id: Long = -1L
        try {
            if ( packageName == "io.selvarex.elrarex") {
                id =  getDatabase().dao().insert2(data)
            }else {
                val uri =  SchemaDataContentProviderHelper.insert(context, data)

                // parseId reads the trailing numeric path segment of the returned URI; a null URI
                // gives -1, and a non-numeric segment throws, which the catch below turns into -1.
                id = uri?.let { ContentUris.parseId(it) } ?: -1L
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(
                    logTag,
                    "insert:Failed database insert operation with exception ${e.message}",
                    e
            )
        }

        return id
    }

    suspend fun update(data: SchemasData): Long {
        try {
            if ( packageName == "io.selvarex.elrarex") {
                getDatabase().dao().update(data)
                // Room's update here returns nothing, so the entity's own id is returned whether
                // or not a row actually changed.
                return data.id.toLong()
            }else {
                return SchemaDataContentProviderHelper.update(context, data).toLong()
            }


        } catch (e: Exception) {
            Logger.errorWithThrowable(
                    logTag,
                    "insert:Failed database insert operation with exception ${e.message}",
                    e
            )
        }

        // Reached only after an exception was caught and logged.
        return -1L
    }
}
