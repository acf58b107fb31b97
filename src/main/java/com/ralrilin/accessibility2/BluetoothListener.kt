/*
 * Callbacks that BluetoothEventReceiver invokes on every registered listener when it receives
 * adapter, discovery, connection, bonding or pairing broadcasts.
 */
package com.ralrilin.accessibility2

import android.bluetooth.BluetoothDevice

interface BluetoothListener {
    fun onAdapterStateChanged(enabled: Boolean)

    fun onDeviceConnected(device: BluetoothDevice)

    fun onDeviceDisconnected(device: BluetoothDevice)

    fun onDeviceFound(device: BluetoothDevice)

    fun onDiscoveryStarted()

    fun onDiscoveryFinished()

    fun onBondStateChanged(device: BluetoothDevice)

    fun onPairingRequest(bluetoothDevice: BluetoothDevice, pin: Int, variant: Int)
}
