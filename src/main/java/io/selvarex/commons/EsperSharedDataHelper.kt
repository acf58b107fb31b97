/*
 * Stores string values by group and key in a content provider and mirrors each write and delete
 * into a SharedPreferences file named after the group. Every read, write and delete first goes
 * through the ContentResolver. When that throws SecurityException, it uses the local
 * SharedDataStore instance if one exists, or else builds a request with buildQueryParams and sends
 * it through RequestDispatcher, with replies parsed from JSON by Gson. Writes and deletes run on a
 * coroutine scope and report through callbacks, while reads block the caller with runBlocking. A
 * one-time migration copies existing preference entries into the store, pausing the mirroring
 * through PrefsHelper debug mode and keeping its progress flags in a reserved group.
 */
package io.selvarex.commons

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Holds no cached data of its own; the only state is the migration failure flag, the coroutine
 * scope, and the column index kept in UriFactory, which every instance shares.
 */
class EsperSharedDataHelper(private val context: Context) {

    /**
     * applyPrefsOperation compares these by their name strings, so renaming a constant changes
     * which branch a caller reaches.
     */
    private enum class Operation {
        deleteByName, deleteByKey, insert
    }

    private val logTag = "EsperSharedDataContentProviderHelper"

    /**
     * Set only from putValue callbacks during migration when an insert yields a null uri. It is
     * read after the scope's children are joined. It is volatile because those callbacks run on
     * the scope's threads while the check runs on an IO coroutine.
     */
    @Volatile
    private var migrationInsertFailed = false

    /**
     * Scope in which the db operations of this API take place.
     */
    private val scope = CoroutineScope(DispatcherAccess.dispatcherProvider.dispatcher())

    /**
     * Deletes group and returns number of rows deleted
     */
    private fun executeDeleteGroup(dataGroup: String, result: (Int) -> Unit){
        // count stays 0 after IllegalArgumentException. After SecurityException with no
        // SharedDataStore instance, the delete is sent as a remote request. result is called
        // exactly once either way.
        var count =0
        // The selection argument carries the bare group name, and the URI addresses the group.
        try{
            count = context.contentResolver.delete(
                UriFactory.buildKeyUri(dataGroup),
                dataGroup,
                null
            )
        } catch(e: SecurityException) {
            // Reports the handled failure before falling back, so a refused provider call is
            // recorded even when the fallback succeeds.
            logFailureThrowable(
                "executeDeleteGroup: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    logTag,
                    CONTENT_PROVIDER,
                    "Esper Shared Data Content Provider"
                )
            )
            Logger.debug(logTag, "executeDeleteGroup: SecurityException occurred")
            // A local store instance takes precedence, and its row count becomes the result.
            SharedDataStore.getInstance()?.let {
                count = it.deleteGroup(dataGroup)
            } ?: run {
                // With no local store, the delete is sent as a remote request filtered on the
                // group column only.
                val map = buildQueryParams(
                    providerName, DELETE,
                    selection = "$DATA_GROUP = ?",
                    selectionArgs = arrayOf(dataGroup)
                )
                // runBlocking is used because this function is not suspending. It blocks the
                // caller's thread in deleteGroup and a scope thread in deleteGroupAsync.
                count = runBlocking { deleteDataViaAidl(map) }
                Logger.debug(logTag, "executeDeleteGroup: delete count: $count")
            }
        } catch (e: IllegalArgumentException) {
            Logger.errorWithThrowable(
                logTag,
                "executeDeleteGroup: Exception: ",
                e
            )
        }
        // Runs on whichever thread executed the delete.
        result(count)
    }

    /**
     * Reads all SharedPreferences files. If [insertToDb] is set, their entries are written
     * to the shared data store, otherwise the preferences are cleared.
     */
    private fun migrateSharedPrefsToDb(insertToDb: Boolean) {

        Logger.debug(logTag, "iterateThroughAllPrefs: insertToDb: $insertToDb")
        // Preference files live as XML files in this directory under the app's data directory.
        val sharedPrefsDirectory = File(context.applicationInfo.dataDir, "shared_prefs")
        if (sharedPrefsDirectory.exists() && sharedPrefsDirectory.isDirectory &&
            sharedPrefsDirectory.list() != null &&
            sharedPrefsDirectory.list()!!.isNotEmpty()
        ) {
            val sharedPrefList = sharedPrefsDirectory.list()

            // Pause other prefs read/write
            PrefsHelper.setDebugMode(insertToDb)

            // Each file name loses its last four characters to give the group, so settings.xml is
            // opened as group settings.
            sharedPrefList!!.forEach { value: String ->
                // strip the ".xml" file extension
                val group = value.substring(0, value.length - 4)
                val prefs = context.getSharedPreferences(group, Context.MODE_PRIVATE)
                // All entries are read before any edit, so the copy loop works on a snapshot.
                val allEntries = prefs.all
                val editor = prefs.edit()
                // Write to datacache
                if (insertToDb) {
                    // Only string conversions reach the store, because putValue stores
                    // value.toString().
                    allEntries.entries.forEach { data ->
                        val key = data.key
                        val value = data.value
                        Logger.debug(
                            logTag,
                            "iterateThroughAllPrefs: group is $group, key is $key and value is $value"
                        )
                        // Keys already in the store are skipped, so a repeated migration never
                        // overwrites newer stored values; containsKey blocks for each key.
                        if (!containsKey(group, key))
                            // putValue also calls applyPrefsOperation, but that returns at once
                            // while debug mode is on, so the preference file being read is not
                            // rewritten.
                            putValue(group, key, value) { uri ->
                                if (uri == null) migrationInsertFailed = true
                                Logger.debug(
                                    logTag,
                                    "iterateThroughAllPrefs: $group & $key is inserted with uri: $uri"
                                )
                            }
                        else
                            Logger.debug(
                                logTag,
                                "iterateThroughAllPrefs: $group & $key is already present, skipping"
                            )
                    }
                } else
                    editor.clear()
                // In clear mode this commits the clear; in insert mode the editor holds no
                // changes.
                editor.apply()
            }
            Logger.debug(logTag, "iterateThroughAllPrefs: iteration complete")
        } else {
            Logger.debug(logTag, "iterateThroughAllPrefs: preferences null or empty")
        }
    }

    /**
     * Mirrors a store change into the preference file named dataGroup. Callers pass the Operation
     * name as a string.
     */
    fun applyPrefsOperation(
        dataGroup: String,
        dataKey: String? = null,
        dataValue: String? = null,
        operation: String
    ) {
        // Skipped entirely while migration has debug mode on.
        if(PrefsHelper.isDebugMode())
            return
        val editor = context.getSharedPreferences(dataGroup, Context.MODE_PRIVATE).edit()
        // An operation string matching no constant leaves the editor empty, so apply changes
        // nothing.
        when(operation){
            // putValue passes "" for a null value, so the mirror never stores null here.
            Operation.insert.name -> editor.putString(dataKey, dataValue)
            // Clears the whole group file; deleteGroup and deleteGroupAsync use this.
            Operation.deleteByKey.name -> editor.clear()
            // Removes only dataKey; deleteById uses this.
            Operation.deleteByName.name -> editor.remove(dataKey)
        }

        editor.apply()
    }

    /**
     * This method sends query to AIDL to check if a key value exists for the particular
     * data group.
     *
     * @param map contains string query arguments
     */
    private suspend fun checkIfKeyExistsViaAidl(map: Map<String, Any?>): Boolean {
        try {
            // The reply is expected to be a JSON array of records; any non-String reply is treated
            // as no records.
            val data = RequestDispatcher.dispatchRequest(map)

            val keys: List<EsperSharedData> =
                if (data is String) {
                    val listEsperData = TypeToken.getParameterized(
                        ArrayList::class.java,
                        EsperSharedData::class.java
                    ).type
                    val adapter: ArrayList<EsperSharedData>? = Gson().fromJson(
                        data,
                        listEsperData
                    )
                    // A null parse result becomes an empty list, meaning the key is absent.
                    adapter ?: emptyList()
                } else
                    emptyList()
            // The key counts as present if at least one record came back, even one with a null
            // value.
            return keys.isNotEmpty()

        } catch (e: Exception) {
            // A dispatch or parse failure is reported as absent, not rethrown.
            return false
        }

    }

    /**
     * Clears all SharedPreferences once, unless they have already been cleared.
     */
    fun clearSharedPreferences() {
        // The flag lives in the reserved CONTAINER group, so it goes through the same provider
        // fallbacks as any other value.
        val preferencesCleared = getValue(CONTAINER, PREFERENCES_CLEARED)
        Logger.debug(logTag, "clearSharedPreferences: pref cleared status $preferencesCleared")
        // toBoolean ignores case: "TRUE" or "true" returns early, while null, "" or "false" go on
        // to clear.
        if (!TextUtils.isEmpty(preferencesCleared) && preferencesCleared?.toBoolean()!!) {
            Logger.debug(logTag, "clearSharedPreferences: can't clear preference")
            return
        }
        Logger.debug(logTag, "clearSharedPreferences: start clearing preference")
        // false selects clear mode, which empties every preference file instead of copying it.
        migrateSharedPrefsToDb(false)
        // The flag is written asynchronously and the callback is ignored, so a failed write means
        // clearing runs again on the next call.
        putValue(CONTAINER, PREFERENCES_CLEARED, true) { }
        Logger.debug(logTag, "clearSharedPreferences: clearing preference complete")
    }

    /**
     * Returns true if a particular [dataKey] exists for a data group
     *
     */
    fun containsKey(dataGroup: String, dataKey: String?): Boolean = runBlocking { readContains(dataGroup, dataKey) }

    /**
     * Method to read from datacache database to check if a value exists for a specific key value
     * @param dataGroup the group
     * @param dataKey the key value
     * @return true if a value is present, else false
     */
    private suspend fun readContains(dataGroup: String, dataKey: String?): Boolean {
        // An empty or null key returns false before any provider call.
        if (TextUtils.isEmpty(dataKey))
            return false

        var cursor: Cursor? = null
        var result = false
        try {
            try {
                // The group and key travel both in the URI and as selectionArgs with no selection
                // string.
                cursor = context.contentResolver.query(
                    UriFactory.buildGroupKeyUri(dataGroup, dataKey!!),
                    arrayOf(DATA_VALUE),
                    null,
                    arrayOf(dataGroup, dataKey),
                    null
                )
            } catch (e: SecurityException) {
                // When the provider refuses access, the local store's cursor is used if an
                // instance exists.
                cursor = SharedDataStore.getInstance()?.getEntry(dataGroup, dataKey!!)
                if (cursor == null) {
                    val selectionArgs = arrayOf(dataGroup, dataKey!!)
                    val selection = "$DATA_GROUP = ? AND $DATA_KEY = ?"
                    val map = buildQueryParams(
                        providerName, "GET",
                        selection = selection,
                        selectionArgs = selectionArgs
                    )
                    // With no local store, existence is decided by the remote query's result list.
                    val exists = checkIfKeyExistsViaAidl(map)
                    Logger.debug(
                        logTag,
                        "contains: Does $dataKey exists: $exists"
                    )
                    return exists
                }
            }
            // The provider may return a null cursor, which counts as absent.
            if (cursor == null)
                return false

            // The index comes from the first cursor seen and is then reused by every later call in
            // every instance.
            if (cachedColumnIndex == null)
                cachedColumnIndex = cursor.getColumnIndex(DATA_VALUE)

            // Example: a matching row whose value column is null makes the result false. This
            // check also advances the cursor one row before the count is read.
            if (cachedColumnIndex != -1 && cursor.moveToNext() && cursor.getString(cachedColumnIndex!!) == null)
                return false

            // Otherwise any row, even one the column check could not inspect, makes the key
            // present.
            result = cursor.count > 0
        } catch (e: Exception) {
            // Errors are logged and leave result false.
            Logger.errorWithThrowable(logTag, "contains: $dataGroup-$dataKey", e)
        } finally {
            cursor?.close()
        }
        return result
    }

    /**
     *  Deletes all the data from the app's database
     */
    fun deleteAllSharedData(result: (Int) -> Unit) {
        // Runs in the background; result is called on a scope thread.
        scope.launch{
            var count = 0
            try {
                // A null selection against the base URI asks the provider to delete every entry.
                count = context.contentResolver.delete(
                    UriFactory.getBaseUri(),
                    null,
                    null
                )
            } catch (e: SecurityException) {
                logFailureThrowable(
                    "deleteAllSharedData: ${e.message}",
                    e,
                    handledRuntimeExceptionFailure(
                        logTag,
                        CONTENT_PROVIDER,
                        ESPER_SHARED_DATA_PROVIDER
                    )
                )
                Logger.debug(logTag, "deleteAllSharedData: SecurityException occurred")
                // Takes the local store's count; only when there is no instance, or it returns
                // null, is a remote delete sent.
                SharedDataStore.getInstance()?.deleteAllEntries()?.let { count = it }
                    ?: run {
                        // No selection is given, so the remote delete also covers every entry.
                        val map = buildQueryParams(
                            providerName, DELETE
                        )
                        count = deleteDataViaAidl(map)
                        Logger.debug(logTag, "deleteAllSharedData: delete count: $count")
                    }
            } catch (e: IllegalArgumentException) {
                Logger.errorWithThrowable(logTag, "deleteAllSharedData: Exception: ", e)
                // Resets to 0 so an exception always reports zero deletions.
                count = 0
            }
            result(count)
        }
    }

    /**
     * Deletes the entry represented by the [dataGroup] and the [dataKey]
     */
    fun deleteById(dataGroup: String, dataKey: String, deleteCount: (Int) -> Unit) {
        // The preference mirror is updated synchronously before the store delete starts, so the
        // key leaves the preference file even if the store delete fails.
        applyPrefsOperation(dataGroup, dataKey, null, Operation.deleteByName.name)
        scope.launch{
            var count = 0
            try {
                // The selection argument is the key itself, and group and key are repeated as
                // selectionArgs.
                count = context.contentResolver.delete(
                    UriFactory.buildGroupKeyUri(dataGroup, dataKey),
                    dataKey,
                    arrayOf(dataGroup, dataKey)
                )
            } catch (e: SecurityException) {
                logFailureThrowable(
                    "deleteById error: ${e.message}",
                    e,
                    handledRuntimeExceptionFailure(
                        logTag,
                        CONTENT_PROVIDER,
                        "deleteById"
                    )
                )
                Logger.debug(logTag, "deleteById: SecurityException occurred")
                // The local store's count is used when present; otherwise a remote delete filtered
                // on both columns is sent.
                SharedDataStore.getInstance()?.deleteEntry(dataGroup, dataKey)?.let { count = it }
                    ?: run {
                        val selection = "$DATA_GROUP = ? AND $DATA_KEY = ?"
                        val selectionArgs = arrayOf(dataGroup, dataKey)
                        val map = buildQueryParams(
                            providerName, DELETE,
                            selection = selection,
                            selectionArgs = selectionArgs
                        )
                        count = deleteDataViaAidl(map)
                        Logger.debug(logTag, "deleteById: delete count: $count")
                    }
            } catch (e: IllegalArgumentException) {
                Logger.errorWithThrowable(logTag, "deleteById: Exception: ", e)
            }
            // Reports 0 when the delete threw IllegalArgumentException.
            deleteCount(count)
        }
    }

    /**
     * This method sends deletion request to AIDL.
     *
     * @param map contains query arguments
     */
    private suspend fun deleteDataViaAidl(map: Map<String, Any?>): Int {
        return try {
            // toInt converts the remote reply into a row count; any failure, including in the
            // conversion, yields 0.
            val data = RequestDispatcher.dispatchRequest(map)

            toInt(data)
        } catch (e: Exception) {
            Logger.error(logTag, "deleteDataViaAIdl: Exception occurred $e")
            0
        }
    }

    /**
     * Clears the group in Sharedpreferences and deletes it from the shared data store in the
     * background.
     */
    fun deleteGroupAsync(dataGroup: String, result: (Int) -> Unit) {
        // Clears the group's preference file on the caller's thread, then deletes from the store
        // on the scope.
        applyPrefsOperation(dataGroup, null, null, Operation.deleteByKey.name)
        scope.launch{
            executeDeleteGroup(dataGroup, result)
        }
    }


    /**
     * Clears the group in Sharedpreferences and deletes it from the shared data store.
     */
    fun deleteGroup(dataGroup: String, result: (Int) -> Unit) {
        // The same steps as deleteGroupAsync, but the delete and its callback run on the caller's
        // thread, including any blocking remote request.
        applyPrefsOperation(dataGroup, null, null, Operation.deleteByKey.name)
        executeDeleteGroup(dataGroup, result)
    }


    /**
     * Returns a map of EsperData containing keys and values as String
     * @param dataGroup Group to get all the values for
     */
    fun getAll(dataGroup: String): Map<String, *> = runBlocking {
        // Blocks the caller until readAll finishes, including any remote request.
        readAll(dataGroup)
    }

    private suspend fun readAll(dataGroup: String): Map<String, String> {
        val dataMap = mutableMapOf<String, String>()
        var cursor: Cursor? = null
        try {
            try {
                // The group is passed in the URI, as the selection string and as the only
                // selection argument.
                cursor = context.contentResolver.query(
                    UriFactory.buildKeyUri(dataGroup),
                    arrayOf(DATA_KEY, DATA_VALUE),
                    dataGroup,
                    arrayOf(dataGroup),
                    null
                )
            } catch (e: SecurityException) {
                // On a provider refusal, the local store's group cursor is used if an instance
                // exists.
                cursor = SharedDataStore.getInstance()?.getGroupEntries(dataGroup)
                if (cursor == null) {
                    val map = buildQueryParams(
                        providerName, "GET",
                        selection = "$DATA_GROUP = ?",
                        selectionArgs = arrayOf(dataGroup)
                    )
                    // The remote map is returned directly, and in it a null record value appears
                    // as "".
                    val groupDataViaAidl = getDataInGroupViaAidl(map)
                    Logger.debug(
                        logTag,
                        "getAll: $groupDataViaAidl"
                    )
                    return groupDataViaAidl
                }
            }

            // Each row adds key to value, and a repeated key keeps the last row's value.
            cursor?.let {
                while (it.moveToNext()) {
                    val key = it.getString(it.getColumnIndex(DATA_KEY))
                    val value = it.getString(it.getColumnIndex(DATA_VALUE))
                    dataMap[key] = value
                }
            }
        } catch (e: Exception) {
            // Any error is logged at debug level, and the rows read so far are still returned.
            Logger.debugWithThrowable(logTag, "getAll: $dataGroup", e)
        } finally {
            cursor?.close()
        }


        return dataMap
    }

    /**
     * This method sends query to AIDL to get data for a particular data group.
     *
     * @param map contains string query arguments
     */
    suspend fun getDataInGroupViaAidl(map: Map<String, Any?>): Map<String, String> {
        // A LinkedHashMap keeps the records in the order the reply lists them.
        val objectEsper = LinkedHashMap<String, String>()
        var dataList: List<EsperSharedData>
        try {
            val data = RequestDispatcher.dispatchRequest(map)
            // As in checkIfKeyExistsViaAidl, a non-String reply or a null parse gives no records.
            dataList =
                if (data is String) {
                    val listEsperData = TypeToken.getParameterized(
                        ArrayList::class.java,
                        EsperSharedData::class.java
                    ).type
                    val adapter: ArrayList<EsperSharedData>? = Gson().fromJson(
                        data,
                        listEsperData
                    )
                    adapter ?: emptyList()
                } else
                    emptyList()
            dataList.forEach {
                val key = it.dataKey
                // A null value becomes "", so callers cannot tell a null value from an empty one.
                val value = it.dataValue ?: ""
                objectEsper[key] = value
            }
        } catch (e: Exception) {
            // return whatever has been collected so far
        }
        // Logs the full map, values included.
        Logger.debug(logTag, objectEsper.toString())
        return objectEsper
    }


    /**
     * Returns the value represented by the [dataKey]
     */
    fun getValue(dataGroup: String, dataKey: String): String? = runBlocking {
        var cursor: Cursor? = null
        var value: String? = null
        try {
            try {
                // Looks up a single entry by the group-and-key URI; only the value column is
                // requested.
                cursor = context.contentResolver.query(
                    UriFactory.buildGroupKeyUri(dataGroup, dataKey),
                    arrayOf(DATA_VALUE),
                    null,
                    arrayOf(dataGroup, dataKey),
                    null
                )
            } catch (e: SecurityException) {
                // Local store lookup on a provider refusal; a null cursor means no instance, which
                // leads to the remote path.
                cursor = SharedDataStore.getInstance()?.getEntry(dataGroup, dataKey)
                if (cursor == null) {
                    val selection = "$DATA_GROUP = ? AND $DATA_KEY = ?"
                    val selectionArgs = arrayOf(dataGroup, dataKey)
                    val map = buildQueryParams(
                        providerName, "GET",
                        selection = selection,
                        selectionArgs = selectionArgs
                    )
                    // The remote query filters on both group and key but returns a map, so the
                    // value is picked out by dataKey; a missing key gives null.
                    val groupDataViaAidl = getDataInGroupViaAidl(map)
                    value = groupDataViaAidl[dataKey]
                    Logger.debug(logTag, "getValue: key: $dataKey value: $value")
                    // Returns from runBlocking early, so the cursor handling below is skipped on
                    // this path.
                    return@runBlocking value
                }
            }
            // Only the first row is read; no row leaves value null.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.apply {
                    value = this.getString(this.getColumnIndex(DATA_VALUE))
                    Logger.debugRemoteOnly(logTag, "getValue: $value")
                }
            }
        } catch (e: Exception) {
            // Errors are logged and the result stays null, the same result as a missing key.
            Logger.errorWithThrowable(
                logTag,
                "getValue: exception occurred while getting value for key: $dataKey",
                e
            )
        } finally {
            cursor?.close()
        }
        value
    }

    /**
     * This method reads all data from Sharedpreferences and adds it to datacache if the migration is not complete.
     * The migration occurs only once.
     */
    fun migratePreferencesToDb() {
        // Runs in its own IO scope rather than scope, so waiting below on scope's children never
        // waits on this coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Logger.debug(logTag, "migratePreferencesToDB: preparing pref to DB migration")
                // getValue blocks this coroutine while the status is read.
                val migrationComplete = getValue(CONTAINER, MIGRATION_COMPLETE)
                Logger.debug(
                    logTag,
                    "migratePreferencesToDB: migration status: $migrationComplete"
                )
                // A non-empty flag is parsed with toBoolean, so any text other than "true" in any
                // case means not complete.
                val migrationCompleted = if (!TextUtils.isEmpty(migrationComplete)) {
                    val completed = migrationComplete?.toBoolean()!!
                    Logger.debug(
                        logTag,
                        "migratePreferencesToDB: migration complete: $completed"
                    )
                    completed
                } else {
                    Logger.debug(
                        logTag,
                        "migratePreferencesToDB: status is empty/null, migration not complete"
                    )
                    false
                }
                if (!migrationCompleted) {
                    // Marks the start before copying; the matching false write comes after all
                    // inserts finish.
                    putValue(CONTAINER, MIGRATION_STARTED, true) { }
                    Logger.debug(logTag, "migratePreferencesToDB: starting pref to DB migration")
                    // write all prefs to db
                    migrationInsertFailed = false
                    // Copy mode turns on debug mode, so the put calls below do not write back into
                    // the preference files.
                    migrateSharedPrefsToDb(true)
                    // CoroutineScope adds a Job when its context has none, so this joins every
                    // coroutine launched on scope, including the migration inserts and the
                    // callbacks that set migrationInsertFailed.
                    scope.coroutineContext[Job]?.children?.forEach { it.join() }
                    // Mark the migration as finished, disable debugMode and set migration
                    // complete = true in ContentProvider
                    Logger.debug(logTag, "migratePreferencesToDB: migration complete")
                    putValue(CONTAINER, MIGRATION_STARTED, false) { }
                    // Turns mirroring back on only after every insert has finished.
                    PrefsHelper.setDebugMode(false)
                    // If any insert returned a null uri, the complete flag stays unset, so the
                    // next call repeats the migration and skips keys already stored.
                    if (!migrationInsertFailed)
                        putValue(CONTAINER, MIGRATION_COMPLETE, true) { }
                } else
                    Logger.debug(logTag, "migratePreferencesToDB: no migration needed")
            } catch (e: Exception) {
                // Any exception ends the migration without setting the complete flag, and debug
                // mode stays as it was when the exception was thrown.
                logFailureThrowable(
                    "migratePreferencesToDB: ${e.message}",
                    e,
                    handledRuntimeExceptionFailure(
                        logTag,
                        CONTENT_PROVIDER,
                        ESPER_SHARED_DATA_PROVIDER
                    )
                )
            }
        }
    }

    /**
     * Associates a value with a key
     */
    fun putValue(dataGroup: String, dataKey: String, value: Any?, result: (uri: Uri?) -> Unit) {
        // The preference mirror is written first, with "" for null, while the store itself
        // receives null. Example: the value 42 is stored as "42" in both.
        applyPrefsOperation(dataGroup, dataKey, value?.toString() ?: "", Operation.insert.name)
        scope.launch {
            // The same ContentValues feed the provider insert and, after conversion to
            // EsperSharedData, the remote request.
            val cv = ContentValues()
            cv.put(DATA_GROUP, dataGroup)
            cv.put(DATA_KEY, dataKey)
            cv.put(DATA_VALUE, value?.toString())
            var uri: Uri? = null
            try {
                uri = context.contentResolver.insert(
                   UriFactory.buildGroupKeyUri(dataGroup, dataKey),
                    cv
                )
            } catch (e: SecurityException) {
                logFailureThrowable(
                    "putValue: ${e.message}",
                    e,
                    handledRuntimeExceptionFailure(
                        logTag,
                        CONTENT_PROVIDER,
                        ESPER_SHARED_DATA_PROVIDER
                    )
                )
                Logger.debug(logTag, "putValue: SecurityException occurred")
                // The local store's uri is used if an instance exists and returns one; otherwise
                // the value is sent as a JSON INSERT request.
                uri = SharedDataStore.getInstance()?.insertValue(
                    UriFactory.buildGroupKeyUri(dataGroup, dataKey),
                    dataGroup,
                    dataKey,
                    value?.toString()
                ) ?: run {
                    val esperData = EsperSharedData.fromContentValues(cv)
                    val map = buildQueryParams(
                        providerName,
                        "INSERT",
                        jsonExtras = Gson().toJson(esperData)
                    )
                    val aidlUri = putValueViaAidl(map, dataGroup, dataKey)
                    Logger.debug(logTag, "putValue: uri: $aidlUri")
                    aidlUri
                }
            } catch (e: IllegalArgumentException) {
                Logger.errorWithThrowable(logTag, "putValue: Exception while inserting: ", e)
            }
            Logger.debug(logTag, "putValue: insertedUri:  $uri")
            // The callback receives null when every path failed or IllegalArgumentException was
            // thrown, and the migration reads that null as a failure.
            result(uri)
        }
    }

    /**
     * This method sends an insert request to AIDL and returns the uri of the inserted entry.
     *
     * @param map contains string query arguments
     */
    private suspend fun putValueViaAidl(
        map: Map<String, Any?>,
        dataGroup: String,
        dataKey: String
    ): Uri? {
        return try {
            // On success, withId combines the group-and-key URI with the remote reply to form the
            // inserted entry's uri.
            val data = RequestDispatcher.dispatchRequest(map)

            withId(
                UriFactory.buildGroupKeyUri(dataGroup, dataKey), data)
        } catch (e: Exception) {
            // Any dispatch or conversion error gives null, which putValue passes on to its
            // callback.
            null
        }
    }

    /**
     * Shared by every instance, so the constants and cachedColumnIndex are process-wide.
     */
    companion object UriFactory {
        /**
         * null until the first cursor in readContains sets it, and it is never reset afterwards.
         */
        private var cachedColumnIndex: Int? = null

        private const val DELETE = "DELETE"
        private const val CONTENT_PROVIDER = "Content Provider"
        private const val ESPER_SHARED_DATA_PROVIDER = "Esper Shared Data Content Provider"
        private const val DATA_VALUE = "dataValue"
        private const val DATA_GROUP = "dataGroup"
        private const val DATA_KEY = "dataKey"
        /**
         * The migration and clearing flags are stored as keys in this group, next to ordinary
         * data.
         */
        private const val CONTAINER = "pref_to_db_migration"
        private const val MIGRATION_COMPLETE = "migrated_to_db"
        private const val MIGRATION_STARTED = "migration_started"
        private const val PREFERENCES_CLEARED = "preferences_cleared"
        private const val providerName = "EsperSharedData"
        private const val providerUriString = "content://io.esper.commons.datacache.provider/EsperSharedData"

        private val providerUri = Uri.parse(providerUriString)

        fun getBaseUri(): Uri = providerUri

        /**
         * The group is appended unchanged as the next path segment.
         */
        fun buildKeyUri(dataGroup: String): Uri =
            Uri.parse("$providerUriString/$dataGroup")

        /**
         * Only letters and digits of the key survive: group prefs with key user_id-2 gives the
         * path prefs/userid2, so keys a_b and ab share one URI.
         */
        fun buildGroupKeyUri(dataGroup: String, dataKey: String): Uri =
            Uri.parse("${buildKeyUri(dataGroup)}/${dataKey.filter { it.isLetterOrDigit() }}")
    }
}
