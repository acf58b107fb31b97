package com.ralrilin.selvarex_monitoring.services;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.selvarex_monitoring.DeviceProperties;
import com.ralrilin.selvarex_monitoring.MonitoringManager;
import com.ralrilin.selvarex_monitoring.api.DeviceApi;
import com.ralrilin.selvarex_monitoring.models.DevicePropertiesResponse;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.TemplateUtils;
import com.ralrilin.elrarex.utils.UtilityKt;

import io.selvarex.commons.CommonsUtils;

import app.logging2.Logger;

import retrofit2.Response;

/**
 * The one-off work EsperFcmIdService schedules after a new FCM token: the device record is sent
 * again (with the new token) with the auth details handed in as input data. A failed or refused
 * upload is retried by WorkManager with the request's backoff.
 */
public class DevicePropertiesService extends Worker {

    private static final String TAG = "DevicePropertiesService";

    public DevicePropertiesService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Bundle auth = UtilityKt.dataToBundle(getInputData());
        DeviceProperties properties = new DeviceProperties(context, DpcUtils.getAdminComponent(context), auth,
                TemplateUtils.getCurrentTemplate(context));
        properties.populateDefault(false);
        try {
            Response<DevicePropertiesResponse> response =
                    HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(auth))
                            .create(DeviceApi.class)
                            .replaceDeviceProperties(CommonsUtils.buildAuthorizationHeader(auth),
                                    CommonsUtils.getSavedDeviceUrl(context),
                                    (DeviceProperties.ProvisioningDeviceData) properties.getDeviceData())
                            .execute();
            Logger.debug(TAG, "doWork: response " + response.code());
            if (response.isSuccessful() && response.body() != null) {
                MonitoringManager.saveDeviceProperties(context, response.body());
                return Result.success();
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "doWork: device properties upload failed", e);
        }
        return Result.retry();
    }
}
