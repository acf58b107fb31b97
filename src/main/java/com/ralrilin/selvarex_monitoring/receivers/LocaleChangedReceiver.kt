/*
 * On a system locale change broadcast, logs the new locale and refreshes the agent's app name
 * setting.
 */
package com.ralrilin.selvarex_monitoring.receivers

import android.content.Context
import android.content.Intent
import app.logging2.Logger
import com.ralrilin.devicesettings.getLocale
import com.ralrilin.elrarex.utils.AppUtils
import io.selvarex.commons.BaseReceiver

class LocaleChangedReceiver : BaseReceiver() {

    private val localeAction = Intent.ACTION_LOCALE_CHANGED

    public override fun onReceiveInBackground(context: Context, intent: Intent?) {
        // A null intent, a null action or any other action fails this check, so nothing runs.
        if (intent?.action != null && localeAction == intent.action) {
            Logger.debug("LocaleChangedReceiver", "onReceiveIntentBackground: System locale changed to: " + getLocale(context))
            AppUtils.updateAgentSettingsAppName(context)
        }
    }
}
