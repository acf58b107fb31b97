/*
 * Handles the device lookup reply during property upload and picks how the collected properties
 * reach the server. A match means the device already exists: the first result's URL is deleted,
 * then properties are posted to that URL through DeviceCleanupCallback. No match means properties
 * are patched at the base device URL. Both routes end in MonitoringManager.pushDeviceDetails,
 * which reports to the OperationCallback; lookup errors report straight to it.
 */
package com.ralrilin.selvarex_monitoring;

import android.content.Context;
import android.os.Bundle;

import com.ralrilin.selvarex_monitoring.api.DeviceApi;
import com.ralrilin.selvarex_monitoring.callback.OperationCallback;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.selvarex_monitoring.models.DevicePropertiesResponse;
import com.ralrilin.selvarex_monitoring.models.devicelookup.DeviceLookupResponse;
import com.ralrilin.selvarex_monitoring.models.devicelookup.DeviceLookupResult;

import io.selvarex.commons.CommonsUtils;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceLookupCallback implements Callback<DeviceLookupResponse> {

    /**
     * DeviceCleanupCallback reads these fields, reusing this callback's context and
     * OperationCallback.
     */
    final DeviceApi api;
    final OperationCallback callback;
    final Context context;
    final Bundle bundle;

    DeviceLookupCallback(
            final OperationCallback callback,
            final DeviceApi deviceApi,
            final Bundle dataBundle,
            final Context context) {
        this.callback = callback;
        this.api = deviceApi;
        this.bundle = dataBundle;
        this.context = context;
    }

    @Override
    public void onFailure(
            Call<DeviceLookupResponse> call, Throwable t) {
        LoggerKt.logFailure("IMEI lookup failed", FailureEvents.systemAccessFailure("SelvarexMonitoring", "Provisioning", "Device Properties").failureThrowable(t));
        callback.onFailure(t);
    }

    @Override
    public void onResponse(
            Call<DeviceLookupResponse> call, Response<DeviceLookupResponse> response) {
        if (response.isSuccessful()) {
            DeviceLookupResponse deviceLookupResponse = response.body();
            if (deviceLookupResponse != null) {
                List<DeviceLookupResult> deviceLookupResultList = deviceLookupResponse.getResults();
                // A null or empty result list counts as no existing device, so it takes the patch
                // branch below rather than failing.
                if (deviceLookupResultList != null && deviceLookupResultList.size() > 0) {
                    // Only the first result is used; any further matches are ignored.
                    String existingDeviceUrl = deviceLookupResultList.get(0).getUrl();

                    Call<String> deleteCall = api.deleteDevice(
                            CommonsUtils.buildAuthorizationHeader(bundle),
                            existingDeviceUrl);

                    // Built now but not sent; DeviceCleanupCallback enqueues it only after the
                    // delete finishes. The device data comes from
                    // MonitoringManager.devicePropertiesCollector, which uploadDeviceProperties
                    // sets before enqueuing the lookup.
                    Call<DevicePropertiesResponse> propertiesCall = api.postDeviceProperties(
                            CommonsUtils.buildAuthorizationHeader(bundle),
                            existingDeviceUrl,
                            (DeviceProperties.ProvisioningDeviceData) MonitoringManager.devicePropertiesCollector.getDeviceData());

                    deleteCall.enqueue(new DeviceCleanupCallback(this, propertiesCall));
                } else {
                    Call<DevicePropertiesResponse> patchCall = api.patchDeviceProperties(
                            CommonsUtils.buildAuthorizationHeader(bundle),
                            DeviceUtils.getDeviceBaseUrl(bundle),
                            (DeviceProperties.ProvisioningDeviceData) MonitoringManager.devicePropertiesCollector.getDeviceData());
                    MonitoringManager.pushDeviceDetails(context, patchCall, callback);
                }
            } else {
                // A 2xx reply with no body is reported with the same message as an error status.
                callback.onFailure(new Exception("Failed to lookup the device"));
            }
        } else {
            callback.onFailure(new Exception("Failed to lookup the device"));
        }
    }

}
