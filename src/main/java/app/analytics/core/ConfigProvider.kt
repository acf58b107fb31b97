package app.analytics.core

import android.content.Context

import io.esper.analytics.db.EventCounter

interface ConfigProvider {
    fun getLong(context: Context?, key: String, default: Long): Long
    fun getString(context: Context?, key: String, default: String): String
    fun getInt(context: Context?, key: String, default: Int): Int
    fun getBoolean(context: Context?, key: String, default: Boolean): Boolean
    /**
     * Event store used by AnalyticsManager when the app package is not io.selvarex.elrarex.
     */
    fun getDatabase(context: Context): EventCounter
}
