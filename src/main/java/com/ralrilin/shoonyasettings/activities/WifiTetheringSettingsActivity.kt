package com.ralrilin.shoonyasettings.activities

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.ralrilin.accessibility2.WifiTetheringUtils
import com.ralrilin.elrarex.databinding.WifiTetheringBinding
import io.selvarex.commons.PrefsHelper
import io.selvarex.elrarex.R

/**
 * Hotspot name and password, kept where WifiTetheringSettingItem reads them; Connect saves them
 * and starts tethering.
 */
class WifiTetheringSettingsActivity : BaseSettingsActivity() {

    override fun getLogTag() = "WifiTetheringSettingsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = WifiTetheringBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.wifi_tethering)
        val prefs = PrefsHelper.getPreferences(this, "esperSettingsWifiTetheringConfig", Context.MODE_PRIVATE)
        binding.etWifiTetheringSsid.setText(prefs.getString("esperSettingsWifiTetheringConfigSsid"))
        binding.etWifiTetheringPassword.setText(prefs.getString("esperSettingsWifiTetheringConfigPassword"))
        binding.tetherConnect.setOnClickListener {
            val ssid = binding.etWifiTetheringSsid.text?.toString()
            val password = binding.etWifiTetheringPassword.text?.toString()
            if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
                showToastResource(R.string.not_available)
                return@setOnClickListener
            }
            prefs.edit().putString("esperSettingsWifiTetheringConfigSsid", ssid)
                .putString("esperSettingsWifiTetheringConfigPassword", password)
            showToast(WifiTetheringUtils.startOrStopTethering(this, true))
            finish()
        }
    }
}
