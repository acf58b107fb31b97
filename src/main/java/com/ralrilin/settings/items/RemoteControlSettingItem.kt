/*
 * Offers a remote-control entry that opens the system accessibility settings. It has an empty
 * description and is available only on N or later when settings access is at system level. The
 * version part is fixed at construction, and the policy part is checked on each call.
 */
package com.ralrilin.settings.items

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.PolicyUtils

import io.selvarex.elrarex.R

import app.logging2.Logger

class RemoteControlSettingItem(private val context: Context) :
    SettingItem(context.getString(R.string.remote_control), "", R.drawable.ic_remote_24) {

    private val tag = "RemoteControlItem"
    private val available = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    override fun isAvailable(): Boolean {
        return available && PolicyUtils.isSettingsAccessSystemLevel(context)
    }

    override fun launch(activityContext: Context) {

        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)

        // If no activity handles the action, a debug log and a not-accessible toast take the place
        // of the launch.
        if (DpcUtils.canResolveIntent(activityContext, intent)){
            activityContext.startActivity(intent)
        } else {
            Logger.debug(tag, "launchSettingsIntent: Setting not accessible")
            DpcBaseUtils.showToast(activityContext.getString(R.string.setting_not_accessible), activityContext)
        }
    }

    /**
     * The bundle is ignored and the screen starts without a result.
     */
    override fun launchForResult(activityContext: Context, bundle: Bundle) {
        launch(activityContext)
    }
}
