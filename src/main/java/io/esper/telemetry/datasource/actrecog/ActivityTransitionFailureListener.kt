package io.esper.telemetry.datasource.actrecog

import com.google.android.gms.tasks.OnFailureListener

import app.logging2.Logger

/**
 * A failure is only logged. Nothing here retries the request.
 */
object ActivityTransitionFailureListener : OnFailureListener {
	override fun onFailure(e: Exception) {
		Logger.debug("ActivityRecognitionCongregator", "activityTransition: Failed ${e.message}")
	}
}
