/*
 * Runs a Bluetooth settings screen that shows the adapter's on/off state, its paired devices and
 * the devices found during discovery. Two in-place lists back two BluetoothDeviceListAdapter
 * instances; the lists change only inside runOnUiThread blocks, and each change is followed by
 * notifyDataSetChanged. onCreate builds the adapters, sets the switch, shows the current state and
 * then registers bluetoothCallback with BluetoothEventReceiver, which onDestroy removes again.
 * Toggling the switch goes through BluetoothHelper, and the UI follows the adapter state through
 * onAdapterStateChanged. The scan button starts or cancels discovery and asks the system to make
 * this device discoverable.
 */
package com.ralrilin.shoonyasettings.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralrilin.accessibility.BluetoothDeviceListAdapter
import com.ralrilin.accessibility2.BluetoothListener
import com.ralrilin.bluetooth.BluetoothEventReceiver
import com.ralrilin.elrarex.ViewIds
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.wifi.BluetoothHelper

import io.selvarex.elrarex.R

import app.logging2.Logger

class BluetoothActivity : BaseSettingsActivity() {

    /**
     * Fetched once when the activity is constructed, and used for every bond, name and discovery
     * query below.
     */
    private val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Both lists are handed to their adapters by reference, so they are cleared and refilled
     * rather than replaced.
     */
    private val pairedDevices = ArrayList<BluetoothDevice>()
    private val availableDevices = ArrayList<BluetoothDevice>()
    /**
     * Both adapters are assigned in onCreate before bluetoothCallback is registered, so no
     * callback can reach them uninitialised.
     */
    private lateinit var pairedDevicesListAdapter: BluetoothDeviceListAdapter
    private lateinit var availableDevicesListAdapter: BluetoothDeviceListAdapter
    private val tag = "BluetoothActivity"
    override fun getLogTag() = tag

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseSettingsActivity>.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity_bluetooth)
        setTitle(R.string.bluetooth)

        //get Bluetooth manager
        val bluetoothManager =
            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager


        pairedDevicesListAdapter =
            BluetoothDeviceListAdapter(this, pairedDevices)
        val pairedLv = findViewById<ListView>(ViewIds.lv_paired_devices)
        pairedLv.adapter = pairedDevicesListAdapter

        //Available devices Adapter
        availableDevicesListAdapter =
            BluetoothDeviceListAdapter(this, availableDevices)
        val availableLv = findViewById<ListView>(ViewIds.lv_available_devices)
        availableLv.adapter = availableDevicesListAdapter

        // When updateEnabledState later sets isChecked to a different value, this listener also
        // fires and passes that same value to BluetoothHelper.
        findViewById<SwitchCompat>(ViewIds.state_switch).setOnCheckedChangeListener(
            SwitchChangeListener
        )
        //set State of Bluetooth
        updateEnabledState(BluetoothHelper.isBluetoothEnabled())

        //attach listener
        BluetoothEventReceiver.addListener(bluetoothCallback)
    }


    override fun onDestroy() {
        super.onDestroy()
        Logger.debug(tag, "onDestroy: unRegistering receiver")
        // Pairs with addListener in onCreate, so the receiver stops calling into this activity
        // once it is destroyed.
        BluetoothEventReceiver.removeListener(bluetoothCallback)
    }

    override fun onPause() {
        super<BaseSettingsActivity>.onPause()
        // Discovery can start or finish while the screen is hidden, so the button is refreshed on
        // both pause and resume.
        updateScanButton()
        Logger.debug(tag, "onPause: unRegistering receiver")
    }

    override fun onResume() {
        super<BaseSettingsActivity>.onResume()
        Logger.debug(tag, "onResume: Registering receiver")
        updateScanButton()
    }

    private fun isBonded(device: BluetoothDevice): Boolean {
        // Queries the adapter's current bonded set on every call, so the check reflects bonds made
        // since the paired list was last loaded.
        val bonded: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices
        return bonded.contains(device)
    }

    /**
     *
     * load bonded devices
     */
    private fun loadBondedDevices() {
        val bondedDevices: Set<BluetoothDevice>? = bluetoothAdapter.bondedDevices
        // On null the paired list keeps its previous contents and its adapter is not notified.
        if (bondedDevices != null) {
            pairedDevices.clear()
            for (device in bondedDevices) {
                pairedDevices.add(device)
            }
            pairedDevicesListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Turning Bluetooth off only hides the info container; the paired list is left as it was until
     * the next enable reloads it.
     */
    private fun updateEnabledState(enabled: Boolean) {
        findViewById<SwitchCompat>(ViewIds.state_switch).isChecked = enabled
        if (enabled) {
            showBluetoothInfo()
            loadBondedDevices()
        } else {
            hideBluetoothInfo()
        }
    }

    private fun hideBluetoothInfo() {
        findViewById<LinearLayout>(ViewIds.ll_bluetooth_info_container).visibility =
            View.GONE
    }

    /**
     *
     * Show the Bluetooth info container with the device name
     */
    private fun showBluetoothInfo() {
        findViewById<LinearLayout>(ViewIds.ll_bluetooth_info_container).visibility =
            View.VISIBLE
        //Bluetooth device name
        val deviceName = bluetoothAdapter.name
        findViewById<TextView>(ViewIds.tv_bluetooth_device_name).text =
            getString(R.string.display_name, deviceName)
    }

    private fun updateScanButton() {
        // Picks the button look from isDiscovering: while scanning it shows a gray search-off icon
        // and the scanning label, otherwise the accent-tinted search icon.
        if (bluetoothAdapter.isDiscovering) {
            findViewById<TextView>(ViewIds.tv_available_devices).text =
                getString(R.string.bluetooth_available_devices_scanning)
            findViewById<FloatingActionButton>(ViewIds.fab_scan).setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_baseline_search_off
                )
            )
            findViewById<FloatingActionButton>(ViewIds.fab_scan).backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.gray))
        } else {
            findViewById<TextView>(ViewIds.tv_available_devices).text =
                getString(R.string.bluetooth_available_devices)
            findViewById<FloatingActionButton>(ViewIds.fab_scan).setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_search
                )
            )
            findViewById<FloatingActionButton>(ViewIds.fab_scan).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent))
        }
    }

    /**
     * Every callback posts its work with runOnUiThread, so the device lists and views are only
     * touched on the UI thread.
     */
    private val bluetoothCallback: BluetoothListener = object : BluetoothListener {
        override fun onAdapterStateChanged(enabled: Boolean) {
            runOnUiThread {
                updateEnabledState(enabled)
            }
        }

        override fun onDeviceFound(device: BluetoothDevice) {
            runOnUiThread {

                // Skips devices with no name, devices already listed and devices already bonded; a
                // device reported twice in one scan is therefore added only once.
                if (!TextUtils.isEmpty(device.name) && !availableDevices.contains(device) && !isBonded(
                        device
                    )
                ) {
                    availableDevices.add(device)
                    availableDevicesListAdapter.notifyDataSetChanged()
                }
            }
        }

        override fun onDeviceDisconnected(device: BluetoothDevice) {
            runOnUiThread {
                // Connection changes do not reload the paired list, they only redraw it so its
                // rows can refresh.
                pairedDevicesListAdapter.notifyDataSetChanged()
            }
        }

        override fun onDiscoveryStarted() {
            runOnUiThread {
                Logger.debug(tag, "discoveryStarted ")
                updateScanButton()
                // Clearing at the start of each discovery means the available list only shows
                // results from the current scan.
                availableDevices.clear()
                availableDevicesListAdapter.notifyDataSetChanged()
            }
        }

        override fun onBondStateChanged(device: BluetoothDevice) {
            runOnUiThread {
                Logger.debug(tag, "bluetoothReceiver: ACTION_BOND_STATE_CHANGED")
                updateScanButton()
                //update list items
                when (device.bondState) {
                    BluetoothDevice.BOND_BONDED -> {
                        // A newly bonded device moves from the available list to the paired list,
                        // which is reloaded from the adapter.
                        availableDevices.remove(device)
                        availableDevicesListAdapter.notifyDataSetChanged()
                        loadBondedDevices()
                    }
                    // A lost bond drops the device from the available list and reloads the paired
                    // list. Other states, such as BOND_BONDING, leave both lists untouched.
                    BluetoothDevice.BOND_NONE -> {
                        availableDevices.remove(device)
                        availableDevicesListAdapter.notifyDataSetChanged()
                        loadBondedDevices()
                    }
                }
            }
        }

        override fun onDiscoveryFinished() {
            runOnUiThread {
                Logger.debug(tag, "bluetoothReceiver: Discovery Finished")
                updateScanButton()
            }
        }

        override fun onPairingRequest(device: BluetoothDevice, pin: Int, variant: Int) {
            runOnUiThread {
                Logger.debug(tag, "bluetoothReceiver: ACTION_PAIRING_REQUEST")
                // Only logs and calls stopLockTaskSafely; the pin and variant are not used here.
                stopLockTaskSafely()
            }
        }

        override fun onDeviceConnected(device: BluetoothDevice) {
            runOnUiThread {
                pairedDevicesListAdapter.notifyDataSetChanged()
            }
        }


    }

    /**
     *
     *  start or stop scanning for devices
     */
    fun onScanButtonClick(view: View) {
        Logger.debug(tag, "onScanButtonClick")
        // With Bluetooth off the click only shows a toast and no discovery is started.
        if (!bluetoothAdapter.isEnabled) {
            DpcBaseUtils.showToast(
                getString(R.string.turn_on_bluetooth_to_scan),
                this
            )
        } else {
            Logger.debug(
                tag,
                "onScanButtonClick scanMode:  " + bluetoothAdapter.scanMode + " isDiscovering " + bluetoothAdapter.isDiscovering
            )

            // The same button toggles: a running discovery is cancelled, otherwise a new one
            // starts.
            if (bluetoothAdapter.isDiscovering) {
                bluetoothAdapter.cancelDiscovery()
            } else {
                //make the device detectable by others
                bluetoothAdapter.startDiscovery()
                // Asks the system to make this device discoverable for 60 seconds, the value given
                // in EXTRA_DISCOVERABLE_DURATION; this runs right after startDiscovery on the same
                // click.
                val discoverableIntent =
                    Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                discoverableIntent.putExtra(
                    BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
                    60
                )
                startActivity(discoverableIntent)
            }
        }
    }

    /**
     * A singleton with no reference to the activity; it just forwards the checked state to
     * BluetoothHelper, and the screen updates when the adapter reports its new state.
     */
    object SwitchChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
            BluetoothHelper.setBluetoothEnabled(isChecked)
        }
    }

}
