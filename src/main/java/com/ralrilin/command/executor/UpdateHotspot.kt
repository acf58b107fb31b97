/*
 * Reads the enable flag, SSID and password from the command and calls
 * WifiHotspotApControl.startTethering synchronously. The returned string is either "success" or an
 * error text, which becomes the failure message and the analytics report. A null callback is
 * tolerated through safe calls.
 */
package com.ralrilin.command.executor

import android.content.Context
import app.analytics.core.commandFailure
import app.sync.logFailure
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.control.WifiHotspotApControl

class UpdateHotspot(context: Context): AbstractExecuter(context) {

    override fun getTag(): String {
        return "UpdateHotspot"
    }

    override fun executeImpl(command: Command?, executerCallback: Callback?) {
        // True only for "true" ignoring case; a null command or a missing key gives false.
        val enable = command?.params?.get("enable").toBoolean()
        val ssid = command?.params?.get("ssid").toString()
        val password = command?.params?.get("password").toString()
        val tagName = "UpdateHotspot"

        Logger.debug(tagName ,"executeImpl: updating hotspot")
        val status = WifiHotspotApControl
            .startTethering(context
                , ssid
                , password
                , enable
            )
        // Exact, case-sensitive match; any other string, including an empty one, is treated as an
        // error message.
        if (status == "success") {
            executerCallback?.onSuccess()
        } else {
            val errorMessageToReport = formatMessage(status, command)
            logFailure(errorMessageToReport,
                commandFailure(tagName,
                    "COMMAND",
                    "UpdateHotspot"))
            executerCallback?.onFailure(status)
        }
    }
}
