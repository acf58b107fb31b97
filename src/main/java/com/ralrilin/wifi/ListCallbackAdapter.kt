/*
 * Wraps a lambda as a ScanListener, passing scan results on as a List<*>, so the callback receives
 * its elements untyped.
 */
package com.ralrilin.wifi

import android.net.wifi.ScanResult

import com.ralrilin.bluetooth.WifiScanReceiver

class ListCallbackAdapter(private val callback: (List<*>) -> Unit) : WifiScanReceiver.ScanListener {
    override fun onScanResults(list: List<ScanResult>) {
        callback(list)
    }
}
