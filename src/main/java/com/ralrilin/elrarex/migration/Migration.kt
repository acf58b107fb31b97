/*
 * Base for one-time migrations: migrateIfNeeded runs migrate only while isMigrationDone returns
 * false, so each subclass must record its own completion.
 */
package com.ralrilin.elrarex.migration

import android.content.Context

abstract class Migration {
    fun migrateIfNeeded(context: Context) {
        if (!isMigrationDone(context)) {
            migrate(context)
        }
    }

    protected abstract fun migrate(context: Context)

    protected abstract fun isMigrationDone(context: Context): Boolean
}
