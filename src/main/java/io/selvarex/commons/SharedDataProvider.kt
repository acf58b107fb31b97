package io.selvarex.commons

import android.database.Cursor

import kotlinx.coroutines.flow.Flow

/**
 * Provides data management capabilities as implemented by DataProvider implementors.
 *
 */
interface SharedDataProvider {
    /**
     * To get the entry in SharedDataProvider implementation, Consumers should specify the dataGroup and
     * dataKey.
     * @param dataGroup name of the dataGroup.
     * @param dataKey name of the dataKey.
     * @return [Cursor].
     */
    operator fun get(dataGroup: String?, dataKey: String?): Cursor

    /**
     * To retrieve the values for the dataKey in SharedDataProvider implementation of group, Consumers should specify the dataGroup.
     * @param dataGroup name of the dataGroup.
     * @return [Cursor].
     */

    fun getAllInGroup(dataGroup: String?): Cursor

    /**
     * To write the value for the dataKey in SharedDataProvider implementation of group, Consumers should specify the dataGroup and dataKey.
     * @param dataGroup name of the dataGroup.
     * @param dataKey name of the dataKey.
     * @param value value for the dataKey.
     * @return [Long].
     */
    fun putValue(dataGroup: String?, dataKey: String?, value: String?): Long


    /**
     * To delete the entry in SharedDataProvider implementation of group, Consumers should specify the dataGroup.
     * @return [Int].
     */
    fun delete(dataGroup: String?, dataKey: String?): Int

    /**
     * To delete  all the values for the dataKey in SharedDataProvider implementation of group, Consumers should specify the dataGroup.
     * @param dataGroup name of the dataGroup.
     * @return [Int].
     */
    fun deleteAllInGroup(dataGroup: String?): Int


    /**
     * Gets the device alias name as a [Flow].
     */
    fun getDeviceAliasNameAsFlow(): Flow<String?>

    /**
     * Removes every entry in every group, unlike deleteAllInGroup.
     * SharedDataStore.deleteAllEntries returns this count as the number of rows deleted. The other
     * methods take nullable group and key arguments, so each implementation defines what null
     * matches.
     */
    fun deleteAll(): Int


}
