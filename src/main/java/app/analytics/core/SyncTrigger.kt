package app.analytics.core

import android.content.Context

/**
 * Event sync trigger for golden_eye flow
 * */


/** Handles syncing of events through the golden eye flow
 * */
interface SyncTrigger {
    /**
     * AnalyticsManager always calls this on its single sync thread.
     */
    fun triggerSync(context : Context, configProvider: ConfigProvider)
    /**
     * AnalyticsManager reads this once, when it is built.
     */
    fun isSyncEnabled(context: Context): Boolean
}
