/*
 * Builds a package sync API client for the current environment URL.
 */
package com.ralrilin.packagesync;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;

/**
 * Creates the package sync API client.
 */
public final class SyncApiFactory {
    public static PackageSyncApi createSyncApi() {
        // The URL is read from the application context on every call.
        return HttpClientFactory
                .getClient(DeviceUtils.getEnvironmentUrlFromContext(SelvarexApplication.getContext()))
                .create(PackageSyncApi.class);
    }

}
