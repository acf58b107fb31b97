/*
 * Keeps Bluetooth switched on when the BT_AUTO_ENABLE_TIMEOUT parameter is zero or positive.
 * performIfNeeded checks device support, then runs BluetoothMonitorTask on the default executor.
 * That task registers a BluetoothStateCallback and turns Bluetooth on, or unregisters the callback
 * when the parameter is negative or missing. When the adapter turns off, the callback turns
 * Bluetooth back on at once or after the timeout. monitorLock guards enabled and
 * registeredCallback, while timeoutLock and timeoutActive allow only one pending re-enable at a
 * time.
 */
package com.ralrilin.elrarex.tasks

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.logging2.Logger
import com.ralrilin.accessibility2.BluetoothListener
import com.ralrilin.bluetooth.BluetoothEventReceiver
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.PolicyChecks
import io.selvarex.commons.BluetoothUtils

object BluetoothAutoEnabler {
    /**
     * Listens for adapter state changes and ignores every other Bluetooth event.
     */
    private class BluetoothStateCallback(private val context: Context) : BluetoothListener {

        /**
         * Clears timeoutActive after enabling Bluetooth, so the next off event can schedule
         * another re-enable.
         */
        private object TimeoutEnableTask : Runnable {
            override fun run() {
                Logger.debug(
                    TAG,
                    "getBluetoothAutoEnableCallback: Turning on after timeout"
                )
                BluetoothUtils.setBluetoothEnabled(true)
                synchronized(timeoutLock) {
                    timeoutActive = false
                }
            }
        }
        override fun onAdapterStateChanged(bluetoothEnabled: Boolean) {
            // Only transitions to off need handling.
            if (bluetoothEnabled) return

            // Checking and setting the flag under one lock means two quick off events schedule at
            // most one re-enable.
            synchronized(timeoutLock) {
                if (timeoutActive) {
                    Logger.debug(
                        TAG,
                        "getBluetoothAutoEnableCallback: Already waiting for timeOut"
                    )
                    return
                }
                timeoutActive = true
            }
            ExecutorUtils.runDefault {
                // The parameter is re-read at event time, so a change made after registration
                // applies to the next off event.
                val timeout = timeoutFor(context)

                when {
                    // A negative value, such as the default -1, clears the flag and leaves
                    // Bluetooth off.
                    timeout < 0 -> {
                        Logger.error(
                            TAG,
                            "getBluetoothAutoEnableCallback: invalid timeout"
                        )
                        synchronized(timeoutLock) {
                            timeoutActive = false
                        }
                    }

                    0L == timeout -> {
                        Logger.debug(
                            TAG,
                            "getBluetoothAutoEnableCallback: Turning on Bluetooth"
                        )
                        BluetoothUtils.setBluetoothEnabled(true)
                        synchronized(timeoutLock) {
                            timeoutActive = false
                        }
                    }

                    else -> {
                        Logger.debug(
                            TAG,
                            "getBluetoothAutoEnableCallback: " +
                                    "enable BT after $timeout msec"
                        )
                        // With a timeout of 30000, Bluetooth comes back on 30 seconds later;
                        // timeoutActive stays true until then, so off events in between are
                        // ignored.
                        ExecutorUtils.scheduleDelayed(
                            TimeoutEnableTask, timeout
                        )
                    }
                }
            }
        }

        override fun onDiscoveryStarted() {
        }

        override fun onDeviceFound(bluetoothDevice: BluetoothDevice) {
        }

        override fun onDeviceConnected(bluetoothDevice: BluetoothDevice) {
        }

        override fun onDeviceDisconnected(bluetoothDevice: BluetoothDevice) {
        }

        override fun onDiscoveryFinished() {
        }

        override fun onBondStateChanged(bluetoothDevice: BluetoothDevice) {
        }

        override fun onPairingRequest(bluetoothDevice: BluetoothDevice, pairingVariant: Int, pairingKey: Int) {
        }
    }

    private class BluetoothMonitorTask(private val context: Context) : Runnable {
        override fun run() {
            val timeout = timeoutFor(context)
            // Any value from zero up turns monitoring on; the default of -1 turns it off.
            if (timeout > -1L) {
                // A quick check without the lock; enabled is checked again under monitorLock
                // before registering.
                if (enabled) {
                    Logger.debug(TAG, "performIfNeeded: already monitoring bluetooth status")
                    return
                }
                synchronized(monitorLock) {
                    if (!enabled) {
                        Logger.info(
                            TAG,
                            "performIfNeeded: " +
                                    "starting to monitor bluetooth status"
                        )
                        // The callback is kept in registeredCallback so this same instance can be
                        // removed later.
                        val callback = callbackFor(context)
                        BluetoothEventReceiver.addListener(callback)
                        registeredCallback = callback
                        enabled = true
                        // Bluetooth is turned on once as soon as monitoring starts, not only after
                        // an off event.
                        BluetoothUtils.setBluetoothEnabled(true)
                        return
                    }
                    Logger.debug(
                        TAG,
                        "performIfNeeded: " +
                                "already monitoring bluetooth status"
                    )
                }
            } else {
                // Quick check without the lock; enabled is checked again under monitorLock before
                // removing.
                if (!enabled) {
                    Logger.debug(
                        TAG,
                        "performIfNeeded: " +
                                "BT state receiver is already unregistered"
                    )
                    return
                }
                synchronized(monitorLock) {
                    if (enabled) {
                        // A throw from removeListener is only logged, and enabled is still cleared
                        // below.
                        try {
                            registeredCallback?.let {
                                BluetoothEventReceiver.removeListener(it)
                            }
                            registeredCallback = null
                        } catch (t: Throwable) {
                            Logger.errorWithThrowable(
                                TAG,
                                "performIfNeeded: " +
                                        "Error while unregistering BT state receiver",
                                t
                            )
                        }
                        enabled = false
                        Logger.debug(
                            TAG,
                            "performIfNeeded: " +
                                    "BT state receiver is unregistered"
                        )
                        return
                    }
                    Logger.debug(
                        TAG,
                        "performIfNeeded: " +
                                "BT state receiver is already unregistered"
                    )
                }
            }
        }
    }

    private const val TAG = "BluetoothAutoEnablerTask"

    /**
     * monitorLock guards enabled and registeredCallback; timeoutLock guards timeoutActive.
     */
    private var monitorLock = Object()
    private val timeoutLock = Object()

    private var enabled = false
    private var timeoutActive = false
    private var registeredCallback: BluetoothListener? = null

    /**
     * Each call re-reads the parameter, so calling it again after the parameter changes starts or
     * stops monitoring.
     */
    @JvmStatic
    fun performIfNeeded(context: Context) {
        if (!PolicyChecks.isBluetoothSupported(context)) {
            Logger.error(
                TAG,
                "performIfNeeded: Bluetooth is not supported on the device"
            )
            return
        }
        // The monitor task runs on the default executor, so the caller does not wait for the
        // parameter read or the listener registration.
        ExecutorUtils.runDefault(
            BluetoothMonitorTask(context)
        )
    }

    private fun callbackFor(context: Context): BluetoothListener {
        return BluetoothStateCallback(context)
    }

    private fun timeoutFor(context: Context): Long {
        // A missing parameter yields -1, which turns monitoring off.
        return DpcParams.getLongParam(context, DpcParam.BT_AUTO_ENABLE_TIMEOUT, -1)
    }
}
