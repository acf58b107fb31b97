/*
 * Wraps a two-argument lambda as a NetworkStateListener, passing the detailed state and SSID
 * through unchanged and in the same order.
 */
package com.ralrilin.wifi

import android.net.NetworkInfo
import com.ralrilin.bluetooth.WifiStateReceiver

class NetworkStateCallbackAdapter(private val callback: (NetworkInfo.DetailedState, String) -> Unit) : WifiStateReceiver.NetworkStateListener {
    override fun onNetworkStateChanged(state: NetworkInfo.DetailedState, ssid: String) {
        callback(state, ssid)
    }
}
