/*
 * Runnable that, when run, flushes the AnalyticsDatabase obtained from its stored context.
 */
package app.analytics.core

import android.content.Context

import io.esper.analytics.db.AnalyticsDatabase

internal class FlushRunnable internal constructor(private val context: Context) : Runnable {
    override fun run() {
        (AnalyticsDatabase.getDatabase(this.context).flush())
    }
}
