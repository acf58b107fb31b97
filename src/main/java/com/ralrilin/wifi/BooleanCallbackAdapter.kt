/*
 * Wraps a lambda so it can be registered as a WifiEnabledListener, passing each enabled change
 * straight through.
 */
package com.ralrilin.wifi

import com.ralrilin.bluetooth.WifiStateReceiver

class BooleanCallbackAdapter(private val callback: (Boolean) -> Unit) : WifiStateReceiver.WifiEnabledListener {
    override fun onWifiEnabledChanged(enabled: Boolean) {
        callback(enabled)
    }
}
