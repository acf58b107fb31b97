/*
 * Receives Bluetooth adapter and device broadcasts and forwards each one to every
 * BluetoothListener in a list held by the companion object. Because that list is shared, a
 * listener given to any constructor or to addListener gets events from every receiver instance
 * until removeListener drops it. onReceiveInBackground matches on the action, reads the device or
 * state extras and calls the matching listener method. Unhandled actions do nothing.
 */
package com.ralrilin.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.logging2.Logger
import com.ralrilin.accessibility2.BluetoothListener
import io.selvarex.commons.BaseReceiver
import java.util.concurrent.CopyOnWriteArrayList

class BluetoothEventReceiver(context: Context, listener: BluetoothListener?) : BaseReceiver(context) {

    /**
     * The constructor listener goes into the shared companion list, not a per-instance one. It
     * therefore stays registered after this receiver is gone unless removeListener is called.
     */
    init {
        listener?.let {
            listeners.add(it)
        }
    }

    /**
     * Scan-mode changes and disconnect requests are subscribed here but fall to the empty else
     * branch, so no listener is called for them.
     */
    override fun getIntentFilter(): IntentFilter {
        return IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED).apply {
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        }
    }

    override fun onReceiveInBackground(context: Context?, intent: Intent?) {
        super.onReceiveInBackground(context, intent)
        val action = intent?.action
        Logger.debug(TAG, "onReceiveIntent: action received: $action")
        // A null intent gives a null action, which matches only the else branch. The intent!!
        // calls below are therefore reached only with a non-null intent.
        when(action) {
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                Logger.debug(TAG, "onReceiveIntent: DiscoveryStarted")
                listeners.forEach {
                    it.onDiscoveryStarted()
                }
            }
            BluetoothDevice.ACTION_FOUND -> {
                // A missing device extra is skipped silently; the same holds for the connect and
                // disconnect branches below.
                val device : BluetoothDevice? = intent!!.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                device?.let {
                    Logger.debug(TAG, "onReceiveIntent: Action Found name: ${it.name}")
                    listeners.forEach { iter ->
                        iter.onDeviceFound(it)
                    }
                }
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                Logger.debug(TAG, "onReceiveIntent: Discovery Finished")
                listeners.forEach { iter ->
                    iter.onDiscoveryFinished()
                }
            }
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                val state = intent!!.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                Logger.debug(TAG, "onReceiveIntent: Action state changed: $state")
                listeners.forEach {
                    // Anything other than STATE_OFF counts as enabled. That includes the
                    // turning-on and turning-off states and the ERROR default used when the extra
                    // is missing.
                    it.onAdapterStateChanged(BluetoothAdapter.STATE_OFF != state)
                }
            }
            BluetoothDevice.ACTION_ACL_CONNECTED -> {
                val device = intent!!.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                device?.let {
                    Logger.debug(TAG, "onReceiveIntent: Device connected: ${it.name}")
                    listeners.forEach { iter ->
                        iter.onDeviceConnected(it)
                    }
                }
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                val device = intent!!.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                device?.let {
                    Logger.debug(TAG, "onReceiveIntent: Device disconnected: ${it.name}")
                    listeners.forEach { iter ->
                        iter.onDeviceDisconnected(it)
                    }
                }
            }
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                try {
                    val bluetoothDevice =
                        intent!!.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    Logger.debug(TAG,
                        "onReceiveIntent: ACTION_BOND_STATE_CHANGED for bluetoothDevice ${bluetoothDevice?.name} state = ${bluetoothDevice?.bondState}")
                    if (bluetoothDevice == null) {
                        Logger.debug(TAG,
                            "onReceivedIntent: ACTION_BOND_STATE_CHANGED: bt device null")
                        // Returning here ends the whole method, not just this branch; nothing
                        // follows the when, so the effect is the same.
                        return
                    }
                    // The surrounding try also catches exceptions thrown by a listener, which then
                    // stops delivery to the listeners after it.
                    listeners.forEach { iter ->
                        iter.onBondStateChanged(bluetoothDevice)
                    }
                } catch (e: Exception) {
                    Logger.errorWithThrowable(TAG,
                        "onReceiveIntent: ACTION_BOND_STATE_CHANGED: Error", e)
                }
            }


            BluetoothDevice.ACTION_PAIRING_REQUEST -> {
                try {
                    Logger.debug(TAG, "onReceiveIntent: ACTION_PAIRING_REQUEST")
                    val bluetoothDevice = intent!!.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    Logger.debug(TAG, "onReceiveIntent: ACTION_PAIRING_REQUEST: name ${bluetoothDevice?.name}")
                    if (bluetoothDevice == null) {
                        Logger.debug(TAG, "onReceivedIntent: ACTION_PAIRING_REQUEST: bt device null ")
                        return
                    }
                    // Pin and variant both default to 0 when the extra is absent. The log records
                    // only that a pin arrived, not its value.
                    val pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0)
                    Logger.debug(TAG, "onReceiveIntent: ACTION_PAIRING_REQUEST: pin received")
                    val variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, 0)
                    Logger.debug(TAG, "onReceiveIntent: ACTION_PAIRING_REQUEST: variant $variant")
                    listeners.forEach { iter ->
                        iter.onPairingRequest(bluetoothDevice, pin, variant)
                    }
                } catch (e: Exception) {
                    Logger.errorWithThrowable(
                        TAG,
                        "onReceiveIntent: ACTION_PAIRING_REQUEST: Error",
                        e
                    )
                }
            }
            else -> {
            }
        }
    }

    companion object {
        private const val TAG = "BluetoothReceiver"

        /**
         * CopyOnWriteArrayList lets listeners be added or removed while a broadcast is being
         * dispatched. Each forEach walks a snapshot taken when it starts.
         */
        private val listeners: MutableList<BluetoothListener> = CopyOnWriteArrayList()

        @JvmStatic
        fun addListener(listener: BluetoothListener?) {
            listener?.let {
                listeners.add(it)
            }
        }

        @JvmStatic
        fun removeListener(listener: BluetoothListener?) {
            listener?.let {
                listeners.remove(it)
            }
        }
    }
}
