package com.ralrilin.shoonyasettings.activities

import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import app.logging2.Logger
import com.ralrilin.accessibility.WifiNetworksListAdapter
import com.ralrilin.elrarex.ViewIds
import com.ralrilin.observer.Observable
import com.ralrilin.wifi.DeviceWiFiApi
import com.ralrilin.wifi.WifiController
import io.selvarex.commons.wifi.WifiNetwork2
import io.selvarex.elrarex.R

/**
 * Wi-Fi screen of the settings app and the dock: the on/off switch, which follows the Wi-Fi state,
 * and the saved networks, whose edit and delete buttons update a network or forget it. The
 * list is read again after each scan.
 */
class WiFiMenuActivity : BaseSettingsActivity(), WifiNetworksListAdapter.WifiNetworkListener,
    WifiController.ScanListener {

    private lateinit var wifi: WifiController
    private lateinit var adapter: WifiNetworksListAdapter
    private lateinit var stateSwitch: SwitchCompat
    private val enabledListener = Observable.Observer<Boolean> { _, enabled -> runOnUiThread { stateSwitch.isChecked = enabled } }

    override fun getLogTag() = "WiFiMenuActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity_wifi)
        setTitle(R.string.wifi)
        wifi = DeviceWiFiApi.getApi(this)
        stateSwitch = findViewById<SwitchCompat>(ViewIds.state_switch)!!
        stateSwitch.isChecked = wifi.enabled().value == true
        stateSwitch.setOnCheckedChangeListener { _, checked -> wifi.setEnabled(checked) }
        adapter = WifiNetworksListAdapter(this, ArrayList(wifi.getSavedNetworks()), this)
        findViewById<ListView>(R.id.list)!!.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        wifi.addScanListener(this)
        wifi.enabled().observe(enabledListener)
        wifi.reconnect()
        wifi.startScan()
    }

    override fun onPause() {
        super.onPause()
        wifi.removeScanListener(this)
        wifi.enabled().removeObserver(enabledListener)
        wifi.stopScan()
    }

    override fun onScanComplete() {
        runOnUiThread { adapter.setItems(ArrayList(wifi.getSavedNetworks())) }
    }

    override fun onAction(network: WifiNetwork2, action: WifiNetworksListAdapter.WifiNetworkListener.WifiAction) {
        Logger.debug(getLogTag(), "onAction: $action ${network.getRawSsid()}")
        if (action == WifiNetworksListAdapter.WifiNetworkListener.WifiAction.CONNECT && wifi.enableNetworkExclusive(network)) {
            wifi.editNetwork(network)
        } else if (action == WifiNetworksListAdapter.WifiNetworkListener.WifiAction.EDIT) {
            wifi.editNetwork(network)
        } else if (action == WifiNetworksListAdapter.WifiNetworkListener.WifiAction.DELETE) {
            wifi.forgetNetwork(network)
        }
    }
}
