/*
 * Supplies the WifiApExecutor hooks for adding Wi-Fi access points. It parses a JSON array of
 * WifiAp with Gson, rejects entries without an SSID, and adds each entry as a network through the
 * DPC interface. Each failure is recorded with appendError and signalled by a false return from
 * process.
 */
package com.ralrilin.command.executor

import android.content.Context
import android.text.TextUtils
import app.analytics.core.commandFailure
import app.logging2.Logger
import app.sync.logFailureThrowable
import com.google.gson.Gson
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.command.executor.base.WifiApExecutor
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.exception2.MessageException
import io.selvarex.commons.exception2.SetupException
import io.selvarex.commons.wifi.WifiNetwork2

class AddWifiAp(context: Context) : WifiApExecutor<WifiAp>(context, "AddWifiAp") {

    companion object {}

    override fun parseItems(json: String): Array<WifiAp> =
        Gson().fromJson(json, Array<WifiAp>::class.java)

    /**
     * A null entry, or an SSID that is null or empty, counts as invalid.
     */
    override fun isInvalid(wifiAp: WifiAp?): Boolean {
        return wifiAp == null || TextUtils.isEmpty(wifiAp.wifiSsid)
    }

    override fun process(wifiAp: WifiAp): Boolean {
        Logger.debug(getTag(), "Process wifi ap and creating a wifi network...")
        var network: WifiNetwork2? = null
        // Either build exception is logged as a command failure and recorded, and leaves network
        // null, which makes process return false.
        try {
            network = WifiNetwork2.WifiNetworkBuilder(wifiAp).build()
        } catch (se: SetupException) {
            logFailureThrowable("process: Could Not build WiFiNetwork", se,
                commandFailure(
                    AddWifiAp::class.java.simpleName,
                    "COMMAND",
                    "AddWifiAp"
                )
            )
            appendError("WiFiNetwork Object is Null")
        } catch (ae: MessageException) {
            logFailureThrowable("process: WiFiAp is Invalid", ae,
                commandFailure(
                    AddWifiAp::class.java.simpleName,
                    "COMMAND",
                    "AddWifiAp"
                )
            )
            appendError("WiFiAp is Invalid")
        }

        return if (null != network) {
            // A null hidden flag is rejected before the DPC interface is called. For example, an
            // AP with SSID "Office" and hidden unset records "Office: hidden is null".
            if (null != wifiAp.hidden) {
                // When the DPC interface reports failure, only the SSID is appended as the error
                // text.
                if (!CommandUtils.getDpcInterface().addWifiNetwork(context, network, wifiAp)) {
                    appendError(wifiAp.wifiSsid!!)
                    false
                } else {
                    true
                }
            } else {
                appendError(wifiAp.wifiSsid + ": hidden is null")
                false
            }
        } else {
            false
        }
    }

    protected override fun getTag() : String {
        return "AddWifiAp"
    }
}
