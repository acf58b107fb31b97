/*
 * Sets up Firebase. initCrashlytics turns on collection and tags reports with the device name,
 * environment base URL, flavor and model. fetchFcmToken requests the FCM token asynchronously, and
 * TokenFetchListener handles the result. With a non-null token it stores it under "fcmId" in the
 * "fcmDetails" preferences through saveFcmId, then schedules the EsperFcmIdService
 * device-properties job. A failed or null result is logged as a necessary-data-missing failure.
 * getFcmId reads the stored value back and returns null when nothing has been saved.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.os.Build
import app.analytics.core.necessaryDataMissingFailure
import app.logging2.Logger
import app.sync.logFailure
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.ralrilin.elrarex.services.EsperFcmIdService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper

class FirebaseUtils {
    companion object {
        fun initCrashlytics(context: Context) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCrashlyticsCollectionEnabled(true)
            // The device name serves both as the Crashlytics user ID and as the "device_name"
            // custom key.
            crashlytics.setUserId(CommonsUtils.getDeviceName(context))
            crashlytics.setCustomKey("device_name", CommonsUtils.getDeviceName(context))
            crashlytics.setCustomKey("device_endpoint", CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)))
            crashlytics.setCustomKey("app_flavor", "esper")
            crashlytics.setCustomKey("device_model", Build.MODEL)
        }

        fun fetchFcmToken(context: Context) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener(TokenFetchListener(context))
        }

        @Synchronized
        fun getFcmId(context: Context): String? {
            return PrefsHelper.getPreferences(
                context,
                "fcmDetails",
                Context.MODE_PRIVATE
            )
                .getStringOrDefault("fcmId", null)
        }

        @Synchronized
        fun saveFcmId(context: Context, fcmId: String?) {
            PrefsHelper.getPreferences(context, "fcmDetails", Context.MODE_PRIVATE)
                .edit()
                .putString("fcmId", fcmId)
        }

        /**
         * Play services calls this once the token task completes, whether it succeeded or failed.
         */
        private class TokenFetchListener(val context: Context) : OnCompleteListener<String> {
            override fun onComplete(task: Task<String>) {
                if (task.isSuccessful) {
                    // result is read only after isSuccessful, because reading it from a failed
                    // task throws.
                    val token = task.result
                    if (token != null) {
                        Logger.debug("FirebaseUtils", "FCM token fetch success")
                        saveFcmId(context, token)
                        // The job is scheduled after saveFcmId, so the token is already stored
                        // when it is queued.
                        EsperFcmIdService.scheduleDevicePropertiesService(context)
                    } else {
                        logFailure("FCM token fetch result is null",
                            necessaryDataMissingFailure(
                                "FirebaseUtils",
                                "FCM",
                                "FirebaseUtils"
                            )
                        )
                    }
                } else {
                    // A failed task and a null token log the same failure type, and only the
                    // message differs.
                    logFailure("FCM token fetch failed.",
                        necessaryDataMissingFailure(
                            "FirebaseUtils",
                            "FCM",
                            "FirebaseUtils"
                        )
                    )
                }
            }
        }
    }
}
