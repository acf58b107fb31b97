/*
 * Room data-access object for WifiAp rows that looks them up and counts them by cts_name. It lists
 * all rows and routes the record store's deleteEvent to a Room delete.
 */
package com.ralrilin.blueprint.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import app.sync.AbstractRecordStore
import com.ralrilin.elrarex.models.wifi_models.WifiAp

@Dao
abstract class WifiApDao : AbstractRecordStore<WifiAp>() {
    @Query("SELECT * FROM WifiAp WHERE cts_name = :cts_name")
    abstract fun getWifiAp(cts_name: String): WifiAp?

    @Query("SELECT COUNT(*) FROM WifiAp WHERE cts_name = :cts_name")
    abstract fun countWifiAps(cts_name: String): Int

    @Query("SELECT * FROM WifiAp")
    abstract fun getAllWifiAps(): List<WifiAp>

    @Delete
    abstract fun delete(wifiAp: WifiAp)

    override fun deleteEvent(eventEntities: WifiAp) = delete(eventEntities)
}
