/*
 * Second step of replacing an already registered device: once the delete request ends, it runs the
 * prepared properties call through MonitoringManager.pushDeviceDetails. If the delete fails in
 * transport, it reports that failure to the lookup's OperationCallback instead.
 */
package com.ralrilin.selvarex_monitoring;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceCleanupCallback implements Callback<String> {

    final DeviceLookupCallback lookupCallback;
    final Call propertiesCall;

    DeviceCleanupCallback(
            final DeviceLookupCallback lookupCallback,
            final Call propertiesCall) {
        this.lookupCallback = lookupCallback;
        this.propertiesCall = propertiesCall;
    }

    @Override
    public void onFailure(
            Call<String> call, Throwable t) {
        t.printStackTrace();
        lookupCallback.callback.onFailure(new Exception("Failed to cleanup device " + t.getMessage()));
    }

    @Override
    public void onResponse(
            Call<String> call, Response<String> response) {
        // Any HTTP response, error statuses included, continues to the properties call; only a
        // transport failure stops the chain.
        MonitoringManager.pushDeviceDetails(
                lookupCallback.context,
                propertiesCall,
                lookupCallback.callback);
    }
}
