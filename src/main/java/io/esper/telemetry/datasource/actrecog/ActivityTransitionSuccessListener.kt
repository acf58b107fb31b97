package io.esper.telemetry.datasource.actrecog

import com.google.android.gms.tasks.OnSuccessListener

import app.logging2.Logger

/**
 * Stateless singleton shared by every request. It only logs success.
 */
object ActivityTransitionSuccessListener : OnSuccessListener<Void?> {
	override fun onSuccess(aVoid: Void?) {
		Logger.debug("ActivityRecognitionCongregator", "activityTransition: Successful")
	}
}
