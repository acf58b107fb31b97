/*
 * Applies an Ethernet authentication setup from the command params through the DPC interface and
 * reports the boolean result through the callback. ethernetAuthMode is always required. For
 * EAP_TLS, the CA certificate alias, client certificate alias and EAP identity are required too.
 * All four values are then packed into an EthernetSettings. Failures here are only written to the
 * logger, with no failure event.
 */
package com.ralrilin.command.executor

import android.content.Context
import android.text.TextUtils
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings

class SetEthernetSettings(context: Context?) : AbstractExecuter(context) {
    override fun getTag(): String {
        return "SetEthernetSettings"
    }

    override fun executeImpl(command: Command?, callback: Callback?) {
        if (callback == null) {
            Logger.error("SetEthernetSettings", "executeImpl: callback is null")
            return
        }

        if (command == null) {
            Logger.error("SetEthernetSettings", "executeImpl: command is null")
            callback.onFailure("Command not found")
            return
        }

        val param: Map<String, String>? = command.params

        if (param.isNullOrEmpty()) {
            Logger.error("SetEthernetSettings", "executeImpl: command params not available")
            callback.onFailure("Command is empty")
            return
        }

        val ethernetAuthMode: String? = param["ethernetAuthMode"]
        val ethernetCaCertAlias: String? = param["ethernetCACertAlias"]
        val ethernetClientCertAlias: String? = param["ethernetClientCertAlias"]
        val eapIdentity: String? = param["ethernetEapIdentity"]

        if (TextUtils.isEmpty(ethernetAuthMode)) {
            Logger.error("SetEthernetSettings", "executeImpl: param not found = " + "ethernetAuthMode")
            callback.onFailure("ethernetAuthMode" + " not available")
            return
        }

        // Holds the name of the first missing EAP_TLS value, checked in the order CA alias, client
        // alias, identity; for example, EAP_TLS with a CA alias but no client alias fails with
        // "ethernetClientCertAlias not available".
        var absentParam: String? = null

        // The match is exact and case sensitive; any other mode skips these checks, so absent
        // aliases or identity reach EthernetSettings as null.
        if ("EAP_TLS" == ethernetAuthMode) {
            if (TextUtils.isEmpty(ethernetAuthMode)) {
                absentParam = "ethernetAuthMode"
            } else if (TextUtils.isEmpty(ethernetCaCertAlias)) {
                absentParam = "ethernetCACertAlias"
            } else if (TextUtils.isEmpty(ethernetClientCertAlias)) {
                absentParam = "ethernetClientCertAlias"
            } else if (TextUtils.isEmpty(eapIdentity)) {
                absentParam = "ethernetEapIdentity"
            }
        }

        if (!TextUtils.isEmpty(absentParam)) {
            Logger.error("SetEthernetSettings", "executeImpl: param not found = $absentParam")
            callback.onFailure("$absentParam not available")
            return
        }

        val ethernetSettings = EthernetSettings(
                ethernetAuthMode,
                ethernetCaCertAlias,
                ethernetClientCertAlias,
                eapIdentity)

        // The DPC call returns its result directly, so both outcomes are reported here.
        if (CommandUtils.getDpcInterface().setEthernetSettings(context, ethernetSettings))
            callback.onSuccess()
        else {
            Logger.debug("SetEthernetSettings", "executeImpl: error configuring certificates")
            callback.onFailure("Error configuring certificate")
        }
    }
}
