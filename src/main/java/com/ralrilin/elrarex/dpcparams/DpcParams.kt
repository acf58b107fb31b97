/*
 * Reads and writes DPC parameters as strings in the dpcParamsPrefs preference store, keyed by each
 * DpcParam's keyName. getParam is the single read path. The boolean and long readers parse its
 * string and fall back to a caller-given default. getAllParams collects every known parameter into
 * JSON. setParams puts only keys that name a DpcParam into a preferences editor and logs the rest.
 * The synchronized methods share the companion object's lock.
 */
package com.ralrilin.elrarex.dpcparams

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper
import org.json.JSONObject

/**
 * A generic parameters loader for reading and storing DPC parameters.
 */
class DpcParams {

    companion object {

        /**
         * Initialize the DPC params.
         */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context) {
            val sharedPref = getPrefs(context)

            sharedPref.edit().commit(true)
        }

        @JvmStatic
        @Synchronized
        fun getAllParams(context: Context): JSONObject {
            val paramValues = JSONObject()

            for (param in DpcParam.values()) {
                Logger.debug("DpcParam", "getAllParams: param:$param")
                // The JSON keys are constant names such as POWER_OFF, not the stored keys. putOpt
                // skips null values, so unset parameters are absent from the result.
                paramValues.putOpt(param.toString(), getParam(context, param))
            }
            Logger.debug("DpcParam", "getAllParams: param list:$paramValues")
            return paramValues
        }

        private fun getParamNames(): HashSet<String> {
            // The set of valid keys is rebuilt from the enum on every call.
            return DpcParam.values().map { it.keyName }.toHashSet()
        }

        private fun getPrefs(context: Context): SharedDataWrapper {
            return PrefsHelper.getPreferences(context, "dpcParamsPrefs", Context.MODE_PRIVATE)
        }

        @JvmStatic
        @Synchronized
        fun getParam(context: Context, dpcParam: DpcParam): String? {
            val prefs = getPrefs(context)
            // With a null default a missing key yields null, which the typed readers below turn
            // into their defaults.
            return prefs.getStringOrDefault(dpcParam.keyName, null)
        }

        /**
         * @return true or false if the param is "true" or "false", defaultValue otherwise
         */
        @JvmStatic
        fun getBooleanParam(context: Context, dpcParam: DpcParam, defaultValue: Boolean): Boolean {
            // Only the exact strings "true" and "false" count. "TRUE", "1" or a missing value all
            // return defaultValue.
            return getParam(context, dpcParam)?.let { when (it) {
                    "true" -> true
                    "false" -> false
                    else -> defaultValue
                }
            } ?: defaultValue
        }

        /**
         * @return a long value parsed from the given param. If the param doesn't exist or couldn't be parsed, a defaultValue will be returned
         */
        @JvmStatic
        fun getLongParam(context: Context, dpcParam: DpcParam, defaultValue: Long): Long {
            return getParam(context, dpcParam)?.let {
                try {
                    // "30000" gives 30000L. "30s" or " 5" throws NumberFormatException, which is
                    // logged and answered with defaultValue.
                    it.toLong()
                } catch (e: NumberFormatException) {
                    Logger.errorWithThrowable("DpcParam",
                            "getParamLong: ${dpcParam.keyName}",
                            e)
                    defaultValue
                }
            } ?: defaultValue
        }

        /**
         * Stores the params whose keys are known DPC params and logs the others
         */
        @JvmStatic
        @Synchronized
        fun setParams(context: Context, params: List<KeyPair>) {
            // An empty list returns before any editor is created.
            if(params.isEmpty()) return

            val editor = getPrefs(context).edit()
            val validParamNames = getParamNames()
            params.forEach {
                // A null key is never in the set, so it takes the logging branch and the !! is
                // never reached with null.
                if (it.key in validParamNames) {
                    editor.putString(it.key!!, it.value)
                } else {
                    Logger.error("DpcParam", "persistParams: Invalid DPC param key: ${it.key}, value: ${it.value}")
                }
            }
        }
    }
}
