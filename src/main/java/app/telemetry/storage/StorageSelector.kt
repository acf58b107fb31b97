package app.telemetry.storage

import android.content.Context

/**
 * Picks the analytics event store: the agent itself keeps events in its Room database, other
 * packages go through the shared event provider (EventEntityDbAccessor), as AnalyticsManager does.
 */
object StorageSelector {
    @JvmStatic
    fun useRoomDatabase(context: Context): Boolean = "io.selvarex.elrarex" == context.packageName
}
