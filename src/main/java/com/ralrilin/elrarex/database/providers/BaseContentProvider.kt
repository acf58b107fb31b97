/*
 * Generic ContentProvider that routes three URI shapes, all under a subclass's authority and table
 * name, to a Room DAO or to raw SQLite calls on the database's writable handle. Subclasses supply
 * the names, the DAO, the database and two JSON decoders, and they must call initMatcher after
 * those properties are set. The table URI handles whole-table query, single-object update and
 * delete-all. The subgroup URI handles selection-based work and single inserts. The batch URI
 * handles list inserts and list updates. Each successful write notifies observers of the request
 * URI.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri

import androidx.room.RoomDatabase

import app.logging2.Logger

import androidx.sqlite.db.SupportSQLiteQueryBuilder

import io.esper.analytics.db.BaseDao

@Suppress("unused")
abstract class BaseContentProvider<T : Any> : ContentProvider() {

    companion object {
        /**
         * sortOrder is split at this exact, case-sensitive text, spaces included. So "name ASC
         * LIMIT 10" splits into an order and a limit, but "name asc limit 10" does not.
         */
        private const val LIMIT_KEYWORD_PLACEHOLDER = " LIMIT "
        const val CODE_DIR = 1
        const val CODE_SUBGROUP = 2
        const val CODE_BATCH = 3
    }

    /**
     * The matcher belongs to each instance and starts empty. Until initMatcher runs, every match
     * returns NO_MATCH and every operation throws.
     */
    val MATCHER = UriMatcher(UriMatcher.NO_MATCH)

    abstract val authority: String
    abstract val tag: String
    abstract val tableName: String
    abstract fun getDao(): BaseDao<T>
    abstract fun getDatabase(): RoomDatabase
    abstract fun getModelObjectList(contentValues: ContentValues?): List<T>
    abstract fun getModelObject(contentValues: ContentValues?): T

    /**
     * Nothing is opened here, because getDao and getDatabase are called again on each request.
     */
    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String {
        return when (MATCHER.match(uri)) {
            // All three routes report the same directory type; for authority "a" and table "T" it
            // is "vnd.android.cursor.dir/a.T".
            CODE_DIR,
            CODE_SUBGROUP,
            CODE_BATCH -> "vnd.android.cursor.dir/$authority.$tableName"
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    open fun initMatcher() {
        MATCHER.addURI(authority, tableName, CODE_DIR)
        // The "*" matches exactly one path segment, so "T/subgroup/x" matches but "T/subgroup" and
        // "T/subgroup/x/y" do not.
        MATCHER.addURI(authority, "$tableName/subgroup/*", CODE_SUBGROUP)
        MATCHER.addURI(authority, "$tableName/batch", CODE_BATCH)
    }

    /**
     * Only the subgroup and batch URIs accept inserts; an insert on the plain table URI throws.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        return when (MATCHER.match(uri)) {
            CODE_SUBGROUP -> {
                val tableId = getDao().insert(getModelObject(values))
                context?.contentResolver?.notifyChange(uri, null)
                // The new row id is appended to the request URI, so ".../T/subgroup/x" with id 7
                // becomes ".../T/subgroup/x/7".
                ContentUris.withAppendedId(uri, tableId)
            }

            CODE_BATCH -> {
                val modelList = getModelObjectList(values)
                // An empty decoded list is rejected before the DAO is called, and this is what
                // makes the first() call below safe.
                if (modelList.isNullOrEmpty()) {
                    throw IllegalArgumentException("Invalid Object passed for insertion")
                }
                val tableIds = getDao().insertAll(modelList)
                context?.contentResolver?.notifyChange(uri, null)
                // Only the first id returned by insertAll appears in the URI; the other ids are
                // dropped.
                ContentUris.withAppendedId(uri, tableIds.first())
            }

            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return when (MATCHER.match(uri)) {
            CODE_DIR -> {
                // Rows to update are identified by the decoded object itself, so a selection is
                // refused rather than ignored.
                if (selection == null) {
                    val rowsAffected = getDao().update(getModelObject(values))
                    context?.contentResolver?.notifyChange(uri, null)
                    rowsAffected
                } else {
                    throw IllegalArgumentException("Unexpected argument selection passed")
                }
            }

            CODE_SUBGROUP -> {
                // ContentValues are written directly as column values without JSON decoding. With
                // SQLite's update, a null selection matches every row.
                val rowsAffected = getDatabase().openHelper.writableDatabase.update(tableName, 4, requireNotNull(values), selection, selectionArgs)
                context?.contentResolver?.notifyChange(uri, null)
                rowsAffected
            }

            CODE_BATCH -> {
                // Like the table route, batch update refuses a selection. Nothing is notified when
                // the call throws.
                val rowsAffected = if (selection == null){
                    val modelList = getModelObjectList(values)
                    getDao().updateAll(
                        modelList
                    )
                } else {
                    throw IllegalArgumentException("Unexpected argument selection passed")
                }
                context?.contentResolver?.notifyChange(uri, null)
                rowsAffected
            }

            else -> throw IllegalArgumentException("Unknown Uri: $uri")
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return when (MATCHER.match(uri)) {
            CODE_DIR -> {
                // Selection and selectionArgs are ignored here, and every row of the table is
                // removed.
                val rowsAffected = getDao().deleteAll()
                context?.contentResolver?.notifyChange(uri, null)
                rowsAffected
            }

            CODE_SUBGROUP -> {
                // A subgroup delete must have a selection, so this route cannot clear the whole
                // table.
                if (selection == null) {
                    throw IllegalArgumentException("Incorrect Selection Args Passed")
                }
                val rowsAffected = getDatabase().openHelper.writableDatabase.delete(tableName, selection, selectionArgs)
                context?.contentResolver?.notifyChange(uri, null)
                rowsAffected
            }

            else -> throw IllegalArgumentException("Unknown URI : $uri")
        }
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor {
        val match = MATCHER.match(uri)
        // A table-URI read must not filter and a subgroup read must filter. Any other combination
        // is logged under the subclass tag and then rejected.
        if ((match == CODE_DIR && selection != null) || (match == CODE_SUBGROUP && selection == null)) {
            Logger.debug(tag, "query: Invalid arguments for the uri: ${uri}, arguments: $selection")
            throw IllegalArgumentException("Invalid arguments for the uri: ${uri}")
        }

        when (match) {
            CODE_DIR, CODE_SUBGROUP -> {
                val queryBuilder = SupportSQLiteQueryBuilder.builder(tableName)
                if (projection != null) {
                    queryBuilder.columns(projection)
                }

                if (selection != null) {
                    queryBuilder.selection(selection, selectionArgs)
                }

                // splitting sort order into orderBy and Limit
                val orderBy = sortOrder?.substringBefore(LIMIT_KEYWORD_PLACEHOLDER)
                // Giving "" as the fallback means a sortOrder without " LIMIT " yields no limit.
                // For example, "name ASC LIMIT 5" gives order "name ASC" and limit "5", and "
                // LIMIT 5" alone gives an empty order, which is skipped.
                val limit = sortOrder?.substringAfter(LIMIT_KEYWORD_PLACEHOLDER, "")
                if (!orderBy.isNullOrEmpty()) {
                    queryBuilder.orderBy(orderBy)
                }

                if (!limit.isNullOrEmpty()) {
                    queryBuilder.limit(limit)
                }

                val cursor = getDao().rawQuery(queryBuilder.create())
                // Registering the request URI lets the notifyChange calls made by writes on that
                // same URI reach this cursor's observers.
                cursor.setNotificationUri(context?.contentResolver, uri)
                return cursor
            }

            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }
}
