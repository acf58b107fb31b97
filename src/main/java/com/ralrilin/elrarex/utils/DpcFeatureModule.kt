/*
 * Implements SyncTrigger by handing each sync request to AnalyticsSync.startSync, and reports sync
 * as enabled only when DpcUtils.isProvisioned returns true.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import app.analytics.core.ConfigProvider
import app.analytics.core.SyncTrigger
import app.telemetry.sync.AnalyticsSync

class DpcFeatureModule : SyncTrigger {
    override fun triggerSync(context: Context, configProvider: ConfigProvider) {
        AnalyticsSync.startSync(context, configProvider)
    }

    override fun isSyncEnabled(context: Context): Boolean {
        return DpcUtils.isProvisioned(context)
    }
}
