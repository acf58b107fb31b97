package io.esper.telemetry.datasource.actrecog

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.text.TextUtils

import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity

import io.esper.telemetry.models.RawDeviceData
import io.selvarex.commons.BaseReceiver
import io.selvarex.commons.BaseService

import app.logging2.Logger
import app.telemetry.config.TelemetryConfig

import org.json.JSONException

/**
 * Hosts a runtime receiver that turns activity broadcasts into telemetry records. Binding is not
 * supported, so it only runs as a started service.
 */
class ActivityRecognitionService : BaseService() {

    private lateinit var activityReceiver: ActivityRecognitionReceiver

    override fun onCreate() {
        super.onCreate()
        activityReceiver = ActivityRecognitionReceiver()
        // This action must match the one in ActivityRecognitionCongregator.createPendingIntent, or
        // no result reaches the receiver.
        val filter = IntentFilter("ACTIVITY_RECOGNITION_RECEIVER_ACTION")
        // From Android 13 a runtime receiver must declare whether it is exported. Not exported is
        // enough here because the PendingIntent targets this app's own package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(activityReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(activityReceiver, filter)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Returns null when the code maps to "UNKNOWN", so the congregator receives null rather than a
     * record.
     */
    private fun buildActivityMap(activityCode: Int, context: Context): MutableMap<String, RawDeviceData>? {
        var rawData: MutableMap<String, RawDeviceData>? = null
        try {
            val activityName = getActivityName(activityCode);
            if (activityName != null && activityName.isNotEmpty() && activityName != "UNKNOWN") {
                rawData = mutableMapOf(
                    "activity_type" to RawDeviceData(getActivityName(activityCode)),
                    "activity_code" to RawDeviceData(activityCode)
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return rawData
    }

    /**
     * Any code outside these seven becomes "UNKNOWN", which buildActivityMap turns into no data.
     */
    private fun getActivityName(activityCode: Int): String {
        return when (activityCode) {
            DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
            DetectedActivity.ON_BICYCLE -> "ON_BICYCLE"
            DetectedActivity.ON_FOOT -> "ON_FOOT"
            DetectedActivity.STILL -> "STILL"
            DetectedActivity.TILTING -> "TILTING"
            DetectedActivity.WALKING -> "WALKING"
            DetectedActivity.RUNNING -> "RUNNING"
            else -> "UNKNOWN"
        }
    }

    inner class ActivityRecognitionReceiver : BaseReceiver() {
        override fun onReceiveInBackground(context: Context, intent: Intent) {
            super.onReceiveInBackground(context, intent)
            if(TextUtils.equals("ACTIVITY_RECOGNITION_RECEIVER_ACTION", intent.action)){
                if (ActivityRecognitionResult.hasResult(intent)) {
                    val result = ActivityRecognitionResult.extractResult(intent)!!
                    val detectedActivities = result.probableActivities
                    // confidence only moves on a strictly greater confidence, so the first of equal
                    // entries wins. An empty list leaves probable at -1 and confidence at 0.
                    var probable: Int = -1
                    var confidence = 0
                    for (item in detectedActivities) {
                        Logger.debug(
                            "ActivityRecognitionService",
                            "onHandleIntent: Activity Found: ${item.type} Confidence : ${item.confidence}"
                        )
                        if (confidence < item.confidence) {
                            confidence = item.confidence
                            probable = item.type
                        }
                    }

                    if (confidence >= TelemetryConfig.actRegThreshold) {
                        Logger.debug(
                            "ActivityRecognitionService",
                            "onHandleIntent: sending highest confidence item Activity Found: $probable Confidence : $confidence"
                        )
                        // If probable is still -1 or maps to "UNKNOWN", buildActivityMap yields
                        // null and null is passed on.
                        ActivityRecognitionCongregator.onDataReceived(context, buildActivityMap(probable, context))
                    } else {
                        Logger.debug(
                            "ActivityRecognitionService",
                            "onHandleIntent: the highest confidence item Activity Found: $probable Confidence : $confidence below set threshold " +
                                    "${TelemetryConfig.actRegThreshold}"
                        )
                    }
                }
            }

        }
    }
}
