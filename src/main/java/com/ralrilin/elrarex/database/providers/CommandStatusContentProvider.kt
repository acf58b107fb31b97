/*
 * Exposes the CommandStatus table through the base provider's routing, using the ElraRexDatabase
 * singleton for its DAO and database. Callers store statuses as JSON under the "CommandStatus"
 * key. Inserts run the base insert first and only then call CommandStatusManager.triggerSync, so
 * an insert that throws never starts a sync. The context!! means an insert on a provider without a
 * context fails with NullPointerException after the row is written.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentValues
import android.net.Uri

import androidx.room.RoomDatabase

import com.ralrilin.commandstatus.CommandStatusManager
import com.ralrilin.elrarex.database.ElraRexDatabase

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.esper.analytics.db.BaseDao
import io.selvarex.commons.models.CommandStatus

class CommandStatusContentProvider: BaseContentProvider<CommandStatus>() {

    override val authority: String = "io.esper.commandstatus.provider"

    override val tag: String = "CommandStatusContentProvider"

    override val tableName: String = "CommandStatus"

    /**
     * This runs after the property initializers, so the URIs are registered with the final
     * authority and table name.
     */
    init {
        initMatcher()
    }

    // A result a companion stores is sent to the server; CommandStatusSyncManager keeps it until sent.
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        super.insert(uri, values).also { CommandStatusManager.getInstance(context!!).triggerSync() }

    override fun getDao(): BaseDao<CommandStatus> {
        return ElraRexDatabase.getInstance(context).commandStatusDao()
    }

    override fun getDatabase(): RoomDatabase {
        return ElraRexDatabase.getInstance(context)
    }

    /**
     * Batch inserts and updates go through this decoder. An empty list passes it, but the base
     * batch insert then rejects the empty list before triggerSync is reached.
     */
    override fun getModelObjectList(contentValues: ContentValues?): List<CommandStatus> {
        return if (contentValues == null) {
            throw IllegalArgumentException("Invalid content values passed")
        } else {
            val typeToken = object : TypeToken<List<CommandStatus>>() {}
            Gson().fromJson(contentValues.getAsString(tableName), typeToken.type) as List<CommandStatus>
        }
    }

    /**
     * Decodes the single status used by subgroup inserts and table-URI updates, reading the same
     * key as the list decoder.
     */
    override fun getModelObject(contentValues: ContentValues?): CommandStatus {
        return if (contentValues == null) {
            throw IllegalArgumentException("Invalid content values passed")
        } else {
            Gson().fromJson(
                contentValues.getAsString(tableName),
                CommandStatus::class.java
            )
        }
    }
}
