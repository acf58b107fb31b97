package io.esper.telemetry.datasource.actrecog

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.tasks.Task
import com.ralrilin.elrarex.utils.DpcBaseUtils

import io.esper.telemetry.models.ACTIVITY_RECOGNITION
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.RawDeviceData

import app.sync.logFailure
import app.analytics.core.handledRuntimeExceptionFailure
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator

/**
 * Singleton, so the client and the last request task survive across flush calls.
 */
object ActivityRecognitionCongregator : DataCongregator() {

	private var activityRecognitionClient: ActivityRecognitionClient? = null
	private var activityTransitionTask: Task<Void>? = null
	private val dataLock = Any()

	override fun getLock(): Any {
		return dataLock
	}

	override fun getDeviceDataType(): DeviceDataType {
		return ACTIVITY_RECOGNITION
	}

	override fun isSupported(context: Context, telemetryConfig: TelemetryConfig): Boolean {
		return true
	}

	override fun isValid(context: Context, config: TelemetryConfig, deviceData: Map<String, RawDeviceData>?): Boolean {
		return true
	}

	override fun flush(context: Context) {
		Logger.debug("ActivityRecognitionCongregator", "request Handler called")
		// A new request, client and service start happen only before the first request or when
		// isComplete on the previous task returns true. Otherwise flush does nothing.
		if (activityTransitionTask == null || activityTransitionTask!!.isComplete) {
			ensureClient(context)
			requestActivityUpdates(context)
			startRecognitionService(context)
		}
	}

	/**
	 * A null map gives a null hash and an empty map gives "". Values are joined in map order with
	 * "|".
	 */
	override fun computeDataHash(deviceData: Map<String, RawDeviceData>?): String? {
		val dataRaw = deviceData?.values ?: return null
		return dataRaw.joinToString("|")
	}

	private fun startRecognitionService(context: Context) {
		Logger.debug("ActivityRecognitionCongregator", "startService called")
		try {
			// startService can throw IllegalStateException when the app is not allowed to start
			// services. It is reported as a handled failure instead of being rethrown.
			context.startService(Intent(context, ActivityRecognitionService::class.java))
		} catch (ise: IllegalStateException) {
			logFailure("startService: IllegalStateException while trying to start ActivityRecognitionService",
				handledRuntimeExceptionFailure("ActivityRecognitionCongregator", "Telemetry", "Activity Recognition"))
		}
	}

	private fun ensureClient(context: Context) {
		if (activityRecognitionClient == null) {
			activityRecognitionClient = ActivityRecognition.getClient(context)
		}
	}

	private fun requestActivityUpdates(context: Context) {
		// The interval is 60 * 1000 = 60,000 ms, one minute between activity detections.
		activityTransitionTask = activityRecognitionClient!!
			.requestActivityUpdates(
				60 * 1000L,
				createPendingIntent(context)!!
			)
		activityTransitionTask!!.run {
			addOnSuccessListener(ActivityTransitionSuccessListener)
			addOnFailureListener(ActivityTransitionFailureListener)
		}
	}

	private fun createPendingIntent(context: Context): PendingIntent? {
		Logger.debug("ActivityRecognitionCongregator", "getActivityDetectionPendingIntent called")
		// The action plus the explicit package matches the non-exported receiver in
		// ActivityRecognitionService. Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls
		// reuse one PendingIntent instead of adding another.
		val intent = Intent("ACTIVITY_RECOGNITION_RECEIVER_ACTION").setPackage(context.packageName)
		return PendingIntent.getBroadcast(
			context,
			0,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or DpcBaseUtils.getPendingIntentFlags(false)
		)
	}
}
