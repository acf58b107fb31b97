/*
 * Reapplies notification listener access on every dispatch. hasChanged reads the remote flag only
 * to log it, so each dispatchIfChanged call reaches onChanged.
 */
package com.ralrilin.selvarex_monitoring.remoteconfig.listeners

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.utils.CSDKUtils
import remoteconfig.RemoteManager

class RemoteConfigNotificationListener(private val context: Context) : RemoteConfigListener() {
    override fun hasChanged(): Boolean {
        val value = RemoteManager.getInstance(context).getBoolean(
            "esper.dpc.enableNotificationListenerService", false
        )
        Logger.debug(
            "RemoteConfigCSDKNotificationServiceListener",
            "hasChanged: Checking for changes in RemoteConfigChangeListener: New Value: $value"
        )
        // always reported as changed, whatever the value is
        return true
    }

    override fun onChanged() {
        Logger.debug(
            "RemoteConfigCSDKNotificationServiceListener",
            "onChanged: RemoteConfigChangeListener has changed for RemoteConfigCSDKNotificationServiceListener"
        )
        // Because hasChanged is constant, this runs on every dispatch, whether or not the flag
        // moved or access is already set.
        CSDKUtils.setNotificationListenerAccess(context)
    }
}
