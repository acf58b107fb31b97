package com.ralrilin.elrarex.models

import android.content.Context

import com.ralrilin.elrarex.models.wifi_models.WifiAp

import com.google.gson.annotations.Expose

import remoteconfig.RemoteManager

/**
 * Pairs a Wi-Fi access point with the regex of SSIDs it applies to,
 * and tracks the SSIDs that have already been consumed.
 */
data class WifiRegex(
        @Expose
        private val wifiAP: WifiAp,
        @Expose
        private val regexString: String,
        @Expose
        private val alreadyConsumedSsids: HashSet<String> = HashSet()
) {

    /**
     * Builds a new Regex from regexString on every call.
     */
    fun getRegex(): Regex {
        return Regex(regexString)
    }

    fun getWifiAp(): WifiAp {
        return wifiAP
    }

    fun isWifiApAlreadyAdded(ssid: String, context: Context): Boolean {
        // A consumed SSID counts as added only while the remote flag is on, which defaults to
        // true; otherwise each SSID is treated as new.
        return alreadyConsumedSsids.contains(ssid) &&
                RemoteManager.getInstance(context)
                .getBoolean("esper.dpc.removeAlreadyProcessedWifiRegex", true)
    }

    /**
     * Marks the ssid as consumed; returns true if it was not consumed before.
     */
    fun removeFromRegex(ssid: String): Boolean {
        return alreadyConsumedSsids.add(ssid)
    }

}
