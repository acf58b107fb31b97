/*
 * Presents Wi-Fi tethering as a toggle whose description and active state both follow
 * WifiTetheringUtils.isCommandSupported, read on each call. Changing the state needs a saved SSID
 * and password in a private preferences file. Without both, the in-app tethering screen opens
 * instead. Launching goes to the system wireless settings when settings access is at system level,
 * and to that in-app screen otherwise.
 */
package com.ralrilin.settings.items

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils

import com.ralrilin.accessibility2.WifiTetheringUtils
import com.ralrilin.wifi.IntentLauncher
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.shoonyasettings.activities.WifiTetheringSettingsActivity

import io.selvarex.commons.PrefsHelper
import io.selvarex.elrarex.R

class WifiTetheringSettingItem(private val context: Context) :
    ToggleSettingItem(context.getString(R.string.wifi_tethering),
        context.getString(R.string.wifi_tethering_desc),
        R.drawable.ic_hotspot) {

    private val tag = "WifiTetheringItem"

    override fun getDescription(): String {
        return if (WifiTetheringUtils.isCommandSupported(context)) {
            context.getString(R.string.on)
        } else {
            context.getString(R.string.off)
        }
    }

    /**
     * Never available when tethering is disabled by policy; otherwise always allowed below O, and
     * allowed on O and later only when the supervisor holds its required permissions.
     */
    override fun isAvailable(): Boolean = !PolicyUtils.isTetheringDisabled(context) &&
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !SupervisorManager.lacksRequiredPermissions(context)
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)

    override fun launch(activityContext: Context) {
        if (PolicyUtils.isSettingsAccessSystemLevel(this.context)){
            IntentLauncher.launchAction(Settings.ACTION_WIRELESS_SETTINGS, this.context, true)
        } else {
            val intent = Intent(context, WifiTetheringSettingsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The bundle is ignored and no result is requested.
     */
    override fun launchForResult(activityContext: Context, bundle: Bundle) {
        launch(activityContext)
    }

    override fun isActive(): Boolean = WifiTetheringUtils.isCommandSupported(context)

    /**
     * The requested state is applied only when both credentials are non-empty. TextUtils.isEmpty
     * treats null as empty too, so a missing key opens the settings screen and the state is left
     * unchanged.
     */
    override fun setActive(state: Boolean) {
        val sharedPreferences = PrefsHelper.getPreferences(context,
            "esperSettingsWifiTetheringConfig", Context.MODE_PRIVATE)
        val wifiSSID = sharedPreferences.getString("esperSettingsWifiTetheringConfigSsid")
        val wifiPass = sharedPreferences.getString("esperSettingsWifiTetheringConfigPassword")

        if (TextUtils.isEmpty(wifiSSID) || TextUtils.isEmpty(wifiPass)) {
            val intent = Intent(context, WifiTetheringSettingsActivity::class.java)
            context.startActivity(intent)
        } else {
            WifiTetheringUtils.startOrStopTethering(context, state)
        }
    }
}
