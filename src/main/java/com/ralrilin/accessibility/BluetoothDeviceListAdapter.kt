/*
 * Binds each BluetoothDevice into a list row whose state text, buttons and click handlers depend
 * on the device's bond state. Bonded devices get connect and unpair actions, and their text comes
 * from a stored set of MAC addresses. Unbonded devices get a pair action that reuses the unpair
 * button with a connect icon. Any other state shows pairing text with no actions. Unpairing
 * removes the device from the same list the base adapter displays, then refreshes it. ViewHolder
 * looks up the row views once and keeps the unpair button's original drawable so a recycled row
 * can restore it.
 */
package com.ralrilin.accessibility

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.logging2.Logger
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.wifi.BluetoothHelper
import io.selvarex.commons.PrefsHelper
import io.selvarex.elrarex.R

class BluetoothDeviceListAdapter(
    context: Context,
    bluetoothDevices: MutableList<BluetoothDevice>
) : BaseListAdapter<BluetoothDevice>(context, io.selvarex.elrarex.R.layout.settings_bluetooth_list_items, bluetoothDevices) {
    /**
     * This is the same list object passed to the base adapter, so removing an entry here changes
     * the rows shown after notifyDataSetChanged.
     */
    private val devices: MutableList<BluetoothDevice> = bluetoothDevices

    private fun unpairDevice(device: BluetoothDevice) {
        try {
            // removeBond is looked up by reflection on the device's runtime class. If the method
            // is missing, the lookup throws and control goes to the catch block, so the user sees
            // a toast instead of a crash.
            val removeBond = device.javaClass.getMethod("removeBond")
            // Any result other than true, whether false or null, becomes an exception so it
            // follows the same error path as a reflection failure.
            if (removeBond.invoke(device) != true) throw IllegalStateException("removeBond returned false")
            // The row is removed only after the invoke returns true.
            devices.remove(device)

            notifyDataSetChanged()
        } catch (e: Exception) {
            // On any failure the list stays unchanged; the error is logged and unpair_error is
            // shown with the device name.
            Logger.error(
                TAG,
                "removeBond: Error removing " + device.name + ": " + e.message
            )
            DpcBaseUtils.showToast(
                context.getString(
                    R.string.unpair_error,
                    device.name
                ), context
            )
        }

    }

    /**
     * Chooses the row's state text and click actions from the device's bond state: BOND_BONDED,
     * BOND_NONE, or anything else.
     */
    override fun bindView(holder: BaseListAdapter.RowHolder?, device: BluetoothDevice?) {
        // The cast assumes the holder was built by createViewHolder in this class; any other
        // RowHolder type would throw ClassCastException.
        val deviceHolder = holder as ViewHolder
        val bluetoothManager = context.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as BluetoothManager
        deviceHolder.nameView.setText(device?.name)
        val connectedGattList = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
        val connectedGattServerList =
            bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER)
        connectedGattList.addAll(connectedGattServerList)
        // The safe call makes a null device fail both bond checks, so it falls into the last
        // branch and shows pairing text.
        if (device?.bondState == BluetoothDevice.BOND_BONDED) {
            deviceHolder.connectButton.visibility = View.VISIBLE
            deviceHolder.unpairButton.visibility = View.VISIBLE
            // The original icon is restored because this recycled button may still show ic_connect
            // from an earlier bind as an unbonded device.
            deviceHolder.unpairButton.setImageDrawable(deviceHolder.unpairIcon)
            deviceHolder.unpairButton.setOnClickListener { unpairDevice(device) }
            // The connect button and a tap on the row both lead to the same connect call.
            deviceHolder.connectButton.setOnClickListener { connectDevice(deviceHolder, device) }
            deviceHolder.detailsLayout.setOnClickListener { connectDevice(deviceHolder, device) }
            val preferences = PrefsHelper.getPreferences(context, "bt_devices_pref", Context.MODE_PRIVATE)
            // Whether the row reads "connected" or "paired" depends on the address being in the
            // stored preference set, not on a live connection query.
            if (preferences.getStringSet("bt_connected_devices_mac").contains(device.address)) {
                deviceHolder.stateView.setText(context?.getString(R.string.connected_to_device))
            } else {
                deviceHolder.stateView.setText(context?.getString(R.string.paired_with_device))
            }
        } else if (device?.bondState == BluetoothDevice.BOND_NONE) {
            deviceHolder.stateView.setText(context?.getString(R.string.click_to_pair))
            deviceHolder.connectButton.visibility = View.GONE
            // For an unbonded device the unpair button is reused as the pair button, with
            // ic_connect as its icon.
            deviceHolder.unpairButton.visibility = View.VISIBLE
            deviceHolder.unpairButton.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_connect
                )
            )
            deviceHolder.unpairButton.setOnClickListener { pairDevice(deviceHolder, device) }
            deviceHolder.detailsLayout.setOnClickListener { pairDevice(deviceHolder, device) }
        } else {
            // While bonding is in progress, both buttons are hidden and the row's tap handler is
            // cleared. This stops a recycled row from keeping the pair or connect action from an
            // earlier bind.
            deviceHolder.unpairButton.visibility = View.GONE
            deviceHolder.connectButton.visibility = View.GONE
            deviceHolder.detailsLayout.setOnClickListener(null)
            deviceHolder.stateView.setText(context?.getString(R.string.pairing_text))
        }
    }

    fun pairDevice(holder: ViewHolder, bluetoothDevice: BluetoothDevice) {
        Logger.debug(TAG, "updateView: holder bond clicked " + bluetoothDevice.name)
        // Discovery is a heavy radio operation, so it is cancelled before bonding starts.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
        // A true result means bonding has started, not finished, so the row only switches to
        // pairing text here.
        val isPairing = bluetoothDevice.createBond()
        if (isPairing) {
            holder.stateView.setText(context?.getString(R.string.pairing_text))
        } else {
            DpcBaseUtils.showToast(context?.getString(R.string.pair_error, bluetoothDevice.name), context)
        }
    }

    override fun createViewHolder(root: View): BaseListAdapter.RowHolder {
        Logger.debug(TAG, "createViewHolder called")
        return ViewHolder(root)
    }

    fun connectDevice(holder: ViewHolder, bluetoothDevice: BluetoothDevice) {
        // The button is re-enabled as soon as connectToBluetoothDevice returns, so clicks are
        // blocked only while that call runs on this thread.
        holder.connectButton.isClickable = false
        BluetoothHelper.connectToBluetoothDevice(context, bluetoothDevice)
        holder.connectButton.isClickable = true
    }

    inner class ViewHolder(root: View) : BaseListAdapter.RowHolder {
        val detailsLayout: LinearLayout
        val nameView: TextView
        val stateView: TextView
        val unpairButton: ImageView
        val connectButton: ImageView
        val unpairIcon: Drawable?

        init {
            detailsLayout = root.findViewById(R.id.ll_device_details)
            nameView = root.findViewById(R.id.tv_device_name)
            stateView = root.findViewById(R.id.tv_device_state)
            unpairButton = root.findViewById(R.id.iv_bluetooth_unpair)
            connectButton = root.findViewById(R.id.iv_bluetooth_connect)
            // The icon is captured from the inflated layout before bindView can replace it with
            // ic_connect.
            unpairIcon = unpairButton.drawable
        }
    }

    companion object {
        private const val TAG = "BluetoothMenuListAdapter"
    }
}
