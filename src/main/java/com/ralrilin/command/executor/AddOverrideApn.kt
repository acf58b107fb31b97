/*
 * Turns a command's apnConfig JSON string into a rebuilt APN object and passes it to the DPC
 * interface as an override APN. Seven fields must be non-empty. The other fields are copied
 * through, some with defaults. Success is reported after the override has been handed over, and
 * every failure path returns before reaching that point.
 */
package com.ralrilin.command.executor

import android.content.Context
import android.text.TextUtils
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.command.control.DpcInterface
import com.ralrilin.elrarex.utils.ExecutorUtils
import org.json.JSONObject

class AddOverrideApn(context: Context) : AbstractExecuter(context) {

    companion object

    protected override fun executeImpl(command: Command, executerCallback: Callback) {
        val dpcInterface: DpcInterface = CommandUtils.getDpcInterface()
        // A missing apnConfig parameter fails the command without calling the DPC interface.
        if (command.params["apnConfig"] != null) {
            val jsonObject = JSONObject(command.params["apnConfig"] as String)
            val apnName = jsonObject.optString("name")
            val apn = jsonObject.optString("apn")
            // optString yields an empty string for absent keys, which the emptiness check below
            // catches. Here only carrier_enabled gets a non-empty default, "1".
            val carrierEnabled = jsonObject.optString("carrier_enabled", "1")
            val mcc = jsonObject.optString("mcc")
            val mnc = jsonObject.optString("mnc")
            val apnNumeric = jsonObject.optString("numeric")
            val apnProtocol = jsonObject.optString("protocol")
            val apnRoamingProtocol = jsonObject.optString("roaming_protocol")
            // The required fields are name, apn, protocol, roaming_protocol, mcc, mnc and numeric.
            // A config that has mcc and mnc but lacks numeric still fails here.
            if (TextUtils.isEmpty(apnName) || TextUtils.isEmpty(apn)
                || TextUtils.isEmpty(apnProtocol) || TextUtils.isEmpty(
                    apnRoamingProtocol
                )
                || TextUtils.isEmpty(mcc) || TextUtils.isEmpty(
                    mnc
                ) || TextUtils.isEmpty(apnNumeric)
            ) {
                Logger.debug(
                    getTag(), "executeImpl: Invalid APN Config: Missing some values"
                )
                executerCallback.onFailure(
                    "Invalid APN Config: Missing required parameters"
                )
                return
            }
            // A fresh object is built, so only the listed keys reach the DPC interface. Absent
            // optional strings become empty strings, authtype defaults to "-1", current to 1 and
            // bearer to 0.
            val obj = JSONObject()
            obj.put("name", apnName)
            obj.put("apn", apn)
            obj.put("proxy", jsonObject.optString("proxy"))
            obj.put("port", jsonObject.optString("port"))
            obj.put("protocol", apnProtocol)
            obj.put("roaming_protocol", apnRoamingProtocol)
            obj.put("mmsproxy", jsonObject.optString("mmsproxy"))
            obj.put("mmsport", jsonObject.optString("mmsport"))
            obj.put("user", jsonObject.optString("user"))
            obj.put("server", jsonObject.optString("server"))
            obj.put("password", jsonObject.optString("password"))
            obj.put("mmsc", jsonObject.optString("mmsc"))
            obj.put("authtype", jsonObject.optString("authtype", "-1"))
            obj.put("type", jsonObject.optString("type"))
            obj.put("mcc", mcc)
            obj.put("mnc", mnc)
            obj.put("numeric", apnNumeric)
            obj.put("current", jsonObject.optInt("current", 1))
            obj.put("bearer", jsonObject.optInt("bearer"))
            obj.put("mvno_type", jsonObject.optString("mvno_type"))
            obj.put(
                "mvno_match_data",
                jsonObject.optString("mvno_match_data")
            )
            obj.put("carrier_enabled", carrierEnabled)
            // The carrier_enabled value is put as the string read above, not as a number.
            dpcInterface.setOverrideApn(context, obj.toString())

        } else {
            executerCallback.onFailure(
                "Unable to set APN Configuration"
            )
            return
        }
        // Reached only from the apnConfig branch, because the else branch returns. Success is
        // handed to ExecutorUtils.runDefault instead of being called inline.
        ExecutorUtils.runDefault(Runnable { executerCallback.onSuccess() })
    }

    protected override fun getTag(): String {
        return "AddOverrideApn"
    }
}
