/*
 * Reads the CLEAR_INDEPENDENT_DATABASE DPC parameter as a JSON object and acts on two boolean
 * flags in it. A set telemetry flag starts a telemetry data sync, and a set analytics flag flushes
 * pending analytics events.
 */
package com.ralrilin.selvarex_monitoring.telemetry

import android.content.Context
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import app.analytics.core.AnalyticsManager
import io.esper.telemetry.init.TelemetryManager
import org.json.JSONException
import org.json.JSONObject

const val KEY_CLEAR_TELEMETRY_DB = "clearTelemetryDb"
const val KEY_CLEAR_ANALYTICS_DB = "clearAnalyticsDb"

@Throws(JSONException::class)
fun clearIndependentDbsIfNecessary(context: Context) {
    // Nothing runs when the parameter is missing or does not begin with "{" after leading
    // whitespace. A value that begins with "{" but is malformed makes JSONObject throw
    // JSONException to the caller. optBoolean treats a missing key as false, so
    // {"clearAnalyticsDb":true} flushes analytics only.
    DpcParams.getParam(context, DpcParam.CLEAR_INDEPENDENT_DATABASE)?.takeIf { it.trimStart().startsWith("{") }?.let {
        val jsonObj = JSONObject(it)
        if (jsonObj.optBoolean(KEY_CLEAR_TELEMETRY_DB)) {
            TelemetryManager.getInstance()?.startDataSync(context)
        }
        if (jsonObj.optBoolean(KEY_CLEAR_ANALYTICS_DB)) {
            AnalyticsManager.getInstance().flushEvents(context)
        }
    }
}
