/*
 * Serves EsperSharedData rows from ElraRexDatabase to other apps under one authority, with three
 * URI shapes: the whole table, a group (one path segment after the table) and an item (two
 * segments). Every operation first matches the URI. The keys it actually uses then come from
 * selection or selectionArgs, never from the path segments. Reads return DAO cursors that are
 * registered for change notification, and most writes call notifyChange on the same URI, so
 * observers of that URI see updates. Without an attached context, most operations quietly return
 * null or 0.
 */
package com.ralrilin.elrarex.database.providers

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import com.ralrilin.elrarex.database.ElraRexDatabase
import io.selvarex.commons.EsperSharedData

class EsperSharedDataContentProvider: ContentProvider() {
    companion object {
        private const val CODE_ESPER_SHARED_DATA_DIR = 1
        private const val CODE_ESPER_SHARED_DATA_ITEM = 2
        private const val CODE_ESPER_SHARED_DATA_GROUP = 3

        /**
         * Lives in the companion object, so all instances share one matcher. Every instance's init
         * block adds the same three patterns to it.
         */
        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH)
        const val AUTHORITY = "io.esper.commons.datacache.provider"
        const val URL = "content://$AUTHORITY/EsperSharedData"
    }

    private val TAG = "EsperSharedDataContentProvider"

    init {
        val matcher = MATCHER
        // to get all resource list in the table
        matcher.addURI(AUTHORITY, "EsperSharedData", CODE_ESPER_SHARED_DATA_DIR)
        // to get all resources of a group
        matcher.addURI(AUTHORITY, "EsperSharedData/*", CODE_ESPER_SHARED_DATA_GROUP)
        // to get a resource
        matcher.addURI(AUTHORITY, "EsperSharedData/*/*", CODE_ESPER_SHARED_DATA_ITEM)
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val uriMatch = MATCHER.match(uri)

        if (uriMatch == CODE_ESPER_SHARED_DATA_DIR || uriMatch == CODE_ESPER_SHARED_DATA_GROUP || uriMatch == CODE_ESPER_SHARED_DATA_ITEM) {
            var cursor : Cursor? = null
            // If selectionArgs is null, no lookup runs and the method returns a null cursor, even
            // for the whole-table URI, which does not need any arguments.
            if (selectionArgs != null) {
                val esperSharedDataDao = ElraRexDatabase.getInstance(context).esperSharedDataDao()
                cursor = when (uriMatch) {
                    CODE_ESPER_SHARED_DATA_DIR -> {
                        // return all data
                        esperSharedDataDao.getAllSharedData()
                    }
                    CODE_ESPER_SHARED_DATA_ITEM -> {
                        // return the item
                        if (selectionArgs.size < 2) {
                            throw IllegalArgumentException("Invalid Arguments")
                        } else {
                            // The group and key come from selectionArgs[0] and [1], in that order;
                            // the path segments of the URI are ignored.
                            esperSharedDataDao.get(selectionArgs[0], selectionArgs[1])
                        }
                    }
                    CODE_ESPER_SHARED_DATA_GROUP -> {
                        var dataGroup = ""
                        // A null selection leaves dataGroup as the empty string, and that empty
                        // string is passed to getAllInGroup.
                        selection?.let { dataGroup += it }
                        // return all items of the group
                        esperSharedDataDao.getAllInGroup(dataGroup)
                    }
                    else -> {
                        throw IllegalArgumentException("Unknown URI: $uri")
                    }
                }

                // set notification uri
                cursor?.setNotificationUri(context?.contentResolver, uri)
            }

            return cursor
        } else {
            throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun getType(uri: Uri): String? = when (MATCHER.match(uri)) {
        CODE_ESPER_SHARED_DATA_DIR -> "vnd.android.cursor.dir/${AUTHORITY}.EsperSharedData"
        CODE_ESPER_SHARED_DATA_ITEM -> "vnd.android.cursor.item/${AUTHORITY}.EsperSharedData"
        // The group type uses the "vnd.android.cursor.group" prefix, not the dir or item prefixes
        // that Android defines.
        CODE_ESPER_SHARED_DATA_GROUP -> "vnd.android.cursor.group/${AUTHORITY}.EsperSharedData"
        else -> {
            throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val uriMatch = MATCHER.match(uri)

        // A whole-table URI falls through to the "Unknown URI" exception; single inserts are
        // accepted only for group and item URIs.
        if (uriMatch == CODE_ESPER_SHARED_DATA_ITEM || uriMatch == CODE_ESPER_SHARED_DATA_GROUP) {
            val context = context
            if (context != null) {
                val sharedData = EsperSharedData.fromContentValues(values)
                val esperSharedDataDao = ElraRexDatabase.getInstance(context).esperSharedDataDao()
                val rowID = esperSharedDataDao.insertSharedData(sharedData)
                context.contentResolver.notifyChange(uri, null)
                // Adds the new row id to the request URI. For example, .../EsperSharedData/g/k
                // with row id 5 gives .../EsperSharedData/g/k/5.
                return ContentUris.withAppendedId(uri, rowID)
            }
        }  else {
            throw IllegalArgumentException("Unknown URI: $uri")
        }
        // Reached only when the provider has no context.
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val uriMatch = MATCHER.match(uri)
        val context = context
        val deleteCount: Int = when (uriMatch) {
            CODE_ESPER_SHARED_DATA_DIR -> {
                // When there is no context, the result falls back to 0. This branch calls no
                // notifyChange, unlike the item and group branches.
                val esperSharedDataDao = context?.let { ElraRexDatabase.getInstance(it).esperSharedDataDao() }
                esperSharedDataDao?.deleteAll() ?: 0
            }
            CODE_ESPER_SHARED_DATA_ITEM -> {
                context ?: return 0

                val esperSharedDataDao = context.let { ElraRexDatabase.getInstance(it).esperSharedDataDao() }
                // A null selectionArgs throws a NullPointerException, and fewer than two entries
                // throws an ArrayIndexOutOfBoundsException. The two values are passed to delete in
                // the same order that query uses for an item lookup.
                val deleteItem = selectionArgs!![0]
                val deleteGroup = selectionArgs[1]
                val affectedRowCount: Int = esperSharedDataDao.delete(deleteItem, deleteGroup)
                // notify observers.
                context.contentResolver.notifyChange(uri, null)
                affectedRowCount
            }
            CODE_ESPER_SHARED_DATA_GROUP -> {
                context ?: return 0

                val esperSharedDataDao = context.let { ElraRexDatabase.getInstance(it).esperSharedDataDao() }
                // The group name comes from selection, not from the URI. A null selection throws a
                // NullPointerException.
                val affectedRowCount = esperSharedDataDao.deleteAllInGroup(selection!!)
                // notify observers.
                context.contentResolver.notifyChange(uri, null)
                affectedRowCount
            }
            else -> {
                throw IllegalArgumentException("Unknown URI: $uri")
            }
        }
        return deleteCount
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        val uriMatch = MATCHER.match(uri)

        if (uriMatch == CODE_ESPER_SHARED_DATA_DIR) {
            throw java.lang.IllegalArgumentException("Invalid URI, cannot update without ID $uri")
        } else if (uriMatch == CODE_ESPER_SHARED_DATA_ITEM || uriMatch == CODE_ESPER_SHARED_DATA_GROUP) {
            val context = context
            if (context != null) {
                // The row to update is identified by the fields decoded from values; the URI's
                // segments and selection play no part.
                val sharedData = EsperSharedData.fromContentValues(values)
                val esperSharedDataDao = ElraRexDatabase.getInstance(context).esperSharedDataDao()
                val affectedRowCount = esperSharedDataDao.updateSharedData(sharedData)
                // notify observers.
                context.contentResolver.notifyChange(uri, null)
                return affectedRowCount
            }
        }  else {
            throw IllegalArgumentException("Unknown URI: $uri")
        }
        // Reached only when a group or item URI arrives without a context.
        return 0
    }

    override fun bulkInsert(uri: Uri, valuesArray: Array<out ContentValues>): Int {
        var count = 0
        val uriMatch = MATCHER.match(uri)

        if (uriMatch == CODE_ESPER_SHARED_DATA_DIR) {
            val context = context
            if (context != null) {
                val esperSharedDataDao = context.let { ElraRexDatabase.getInstance(it).esperSharedDataDao() }
                val sharedDataArray = valuesArray.map { contentValues -> EsperSharedData.fromContentValues(contentValues) }.toTypedArray()
                // count is the number of row ids the DAO returns. For example, three ContentValues
                // give three ids and a count of 3.
                count = esperSharedDataDao.insertSharedDataArray(sharedDataArray).size
                // notify observers.
                context.contentResolver.notifyChange(uri, null)
            }
        } else if (uriMatch == CODE_ESPER_SHARED_DATA_ITEM || uriMatch == CODE_ESPER_SHARED_DATA_GROUP) {
            // Bulk inserts go only through the whole-table URI; group and item URIs are rejected
            // here.
            throw java.lang.IllegalArgumentException("Invalid URI, cannot bulk insert with ID: $uri")
        }  else {
            throw IllegalArgumentException("Unknown URI: $uri")
        }
        return count
    }
}
