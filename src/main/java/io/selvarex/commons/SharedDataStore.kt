package io.selvarex.commons

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri

import kotlinx.coroutines.flow.Flow

/**
 * Provides the data store capabilities.
 *
 */
class SharedDataStore private constructor(private val provider: SharedDataProvider) {
    companion object {
        /**
         * Stays null until initialize runs. A second initialize call replaces the instance, and
         * callers holding the old one keep its provider.
         */
        private var instance: SharedDataStore? = null

        @JvmStatic
        fun getInstance(): SharedDataStore? = instance

        @JvmStatic
        fun initialize(esperSharedDataProvider: SharedDataProvider) {
            instance = SharedDataStore(esperSharedDataProvider)
        }
    }

    /**
     * To delete the entry in Esper Shared Data Store.
     * @param dataGroup name of the dataGroup.
     * @param dataKey name of the dataKey.
     * @return no of rows deleted.
     */
    fun deleteEntry(dataGroup: String, dataKey: String): Int {
        return provider.delete(dataGroup, dataKey)
    }

    /**
     * Method to delete all the entries from the provider.
     * @return no of rows deleted.
     */
    fun deleteAllEntries(): Int {
        return provider.deleteAll()
    }

    /**
     * Method to delete all the values for dataKey from the provider.
     * @param dataGroup name of the group to be deleted.
     * @return no of rows deleted.
     */
    fun deleteGroup(dataGroup: String): Int {
        return provider.deleteAllInGroup(dataGroup)
    }

    /**
     * Method to get the EsperSharedData corresponding to the dataGroup and dataKey.
     * @param dataGroup name of the dataGroup.
     * @param dataKey name of the dataKey.
     * @return [Cursor].
     */
    fun getEntry(dataGroup: String, dataKey: String): Cursor {
        // The cursor comes straight from the provider and this class never closes it, so the
        // caller must close it.
        return provider.get(dataGroup, dataKey)
    }

    /**
     * Method to get the entries corresponding with the dataGroup, can be used when absolute dataKey is not known or
     * partial match is required.
     * @param dataGroup name of the dataGroup.
     * @return [Cursor].
     */
    fun getGroupEntries(dataGroup: String?): Cursor {
        // A null dataGroup is handed to the provider as is, so the provider decides what it
        // matches.
        return provider.getAllInGroup(dataGroup)
    }

    /**
     * Method to get the device alias name.
     * @return Flow<String>.
     */
    fun getDeviceAliasNameFlow(): Flow<String?> {
        return provider.getDeviceAliasNameAsFlow()
    }

    /**
     * Method to insert the entry in  SharedDataProvider based on provider.
     * @param uri base [Uri] the inserted id is appended to.
     * @param dataGroup name of the dataGroup.
     * @param dataKey name of the dataKey.
     * @param value value that is being stored.
     * @return [Uri].
     */
    fun insertValue(uri: Uri, dataGroup: String, dataKey: String, value: String?): Uri {
        // The row id that putValue returns becomes the last path segment. An id of 5 appends "/5"
        // to uri.
        return ContentUris.withAppendedId(uri, provider.putValue(dataGroup, dataKey, value))
    }
}
