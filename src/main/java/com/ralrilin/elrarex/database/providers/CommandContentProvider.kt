/*
 * Exposes the Command table through the base provider's URI routing, taking its DAO and database
 * from the ElraRexDatabase singleton. Callers store commands as JSON under the "Command" key, and
 * Gson decodes them into one command or a list, depending on the route.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentValues

import androidx.room.RoomDatabase

import com.ralrilin.command.Command
import com.ralrilin.elrarex.database.ElraRexDatabase

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.esper.analytics.db.BaseDao

class CommandContentProvider: BaseContentProvider<Command>() {

    override fun getDao(): BaseDao<Command> {
        return ElraRexDatabase.getInstance(context).commandDao()
    }

    override fun getDatabase(): RoomDatabase {
        return ElraRexDatabase.getInstance(context)
    }

    override val authority: String = "io.esper.command.provider"

    override val tag: String = "CommandContentProvider"

    override val tableName: String = "Command"

    /**
     * Only property order matters for initialization, so it is fine that getDao is declared before
     * the properties; the init block still comes after authority and tableName.
     */
    init {
        initMatcher()
    }

    /**
     * A null ContentValues throws IllegalArgumentException. Otherwise the JSON under "Command" is
     * parsed as a typed list for batch routes.
     */
    override fun getModelObjectList(contentValues: ContentValues?): List<Command> {
        return if (contentValues == null) {
            throw IllegalArgumentException("Invalid content values passed")
        } else {
            val typeToken = object : TypeToken<List<Command>>() {}
            Gson().fromJson(contentValues.getAsString(tableName), typeToken.type) as List<Command>
        }
    }

    override fun getModelObject(contentValues: ContentValues?): Command {
        return if (contentValues == null) {
            throw IllegalArgumentException("Invalid content values passed")
        } else {
            Gson().fromJson(contentValues.getAsString(tableName), Command::class.java)
        }
    }
}
