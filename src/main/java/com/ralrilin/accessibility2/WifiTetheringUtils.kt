package com.ralrilin.accessibility2

import android.content.Context
import android.text.TextUtils
import com.ralrilin.command.control.WifiHotspotApControl
import io.selvarex.commons.PrefsHelper

object WifiTetheringUtils {
fun isCommandSupported(context: Context): Boolean {
    return WifiHotspotApControl.isTetheringEnabled(context)
}

fun startOrStopTethering(context: Context, enabled: Boolean): String {
    val pref =
        PrefsHelper.getPreferences(context, "esperSettingsWifiTetheringConfig", Context.MODE_PRIVATE)
    val ssid = pref.getString("esperSettingsWifiTetheringConfigSsid")
    val password = pref.getString("esperSettingsWifiTetheringConfigPassword")
    // Both start and stop need a stored SSID. Without one, startTethering is never called and the
    // fixed failure message is returned. The password is passed on as stored, even if empty.
    return if (!TextUtils.isEmpty(ssid)) {
        WifiHotspotApControl.startTethering(context, ssid, password, enabled)
    } else {
        "Failed to Start/Stop Tethering"
    }
}
}
