/*
 * Listener passed to every ContentDownloader that processDpcParams starts; it only logs each
 * download's success flag and reason.
 */
package com.ralrilin.elrarex.utils

import app.logging2.Logger
import com.ralrilin.selvarex_monitoring.api.ResultListener

internal object ContentSyncCallback : ResultListener {
    override fun onResult(result: Boolean, reason: String) {
        Logger.info("BaseCustomSettingsUtils", "processDpcParams: ContentSyncer: success = $result reason = $reason")
    }
}
