/*
 * Saves each new FCM token and schedules a one-time DevicePropertiesService job that carries the
 * stored auth data. onNewToken hands both steps to ExecutorUtils.runDefault.
 * scheduleDevicePropertiesService is public and static, so other code can enqueue the same job.
 * The job is enqueued only when the app is a device admin or owner and auth data exists. Each
 * refusal is logged as its own failure event.
 */
package com.ralrilin.elrarex.services;

import android.content.Context;
import android.os.Bundle;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralrilin.selvarex_monitoring.services.DevicePropertiesService;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.FirebaseUtils;
import com.ralrilin.elrarex.utils.UtilityKt;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.logging2.Logger;
import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

import java.util.concurrent.TimeUnit;

public class EsperFcmIdService extends FirebaseMessagingService {

    private static final String TAG = "EsperFcmIdService";

    public static void scheduleDevicePropertiesService(Context context) {

        OneTimeWorkRequest work;
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE);
        boolean isDeviceAdmin = DpcUtils.isDeviceAdminOrOwner(context);
        if (isDeviceAdmin) {
            // Both checks must pass. The authPrefs data then becomes the worker's input through
            // buildAuthBundle and bundleToData.
            if (DpcUtils.doesAuthDataExist(prefs, true, context)) {
                Logger.debug(TAG, "Scheduling device properties service");
                Bundle bundle = DpcUtils.buildAuthBundle(prefs);
                Data input = UtilityKt.bundleToData(bundle);

                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                // The job needs a network connection. It runs expedited when quota allows and as
                // ordinary work otherwise. Retries back off linearly from 30 seconds, giving
                // delays of 30, 60, 90 seconds and so on.
                work = new OneTimeWorkRequest.Builder(DevicePropertiesService.class)
                        .setInputData(input)
                        .setConstraints(constraints)
                        .addTag("Esper-fcm-reporter")
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .setInitialDelay(0, TimeUnit.MILLISECONDS)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
                        .build();

                // REPLACE cancels any pending job under the same unique name, so a burst of token
                // refreshes leaves one queued report.
                WorkManager.getInstance(context).enqueueUniqueWork("Esper-fcm-reporter", ExistingWorkPolicy.REPLACE, work);
            } else {
                LoggerKt.logFailure("Auth data missing, device properties service not scheduled",
                        FailureEvents.necessaryDataMissingFailure(TAG, "FCM", null));
            }
        } else {
            LoggerKt.logFailure("No elevated permissions, device properties service not scheduled",
                    FailureEvents.systemAccessFailure(TAG, "FCM", null));
        }
    }

    @Override
    public void onNewToken(String token) {
        ExecutorUtils.runDefault(() -> {
            // The token is saved before scheduling, so it is kept even when the job is refused.
            FirebaseUtils.Companion.saveFcmId(this, token);
            scheduleDevicePropertiesService(this);
        });
    }
}
