package io.esper.telemetry.datasource.actrecog

import com.google.android.gms.tasks.OnSuccessListener

import app.base.logging.core.Logger

/**
 * Stateless singleton shared by every request. It only logs success.
 */
object ActivityTransitionSuccessListener : OnSuccessListener<Void?> {
	override fun onSuccess(aVoid: Void?) {
		Logger.debug("ActivityRecognitionCongregator", "activityTransition: Successful")
	}
}
