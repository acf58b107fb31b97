package com.ralrilin.lazy;

import android.text.TextUtils;

import java.io.IOException;

import o.a0;
import o.c0;
import o.u;

/**
 * Interceptor injecting device specific headers to each request
 */
public class DeviceHeadersInterceptor implements u {
    /**
     * Each header is filled only when the request lacks it or has it empty, so a caller-set value
     * always wins. A null deviceProfile throws NullPointerException here.
     */
    @Override
    public c0 a(u.a chain) throws IOException {
        final a0 origin = chain.e();
        final a0.a requestBuilder = chain.e().g();

        if (TextUtils.isEmpty(origin.c("device_name"))) {
            requestBuilder.a("device_name", HttpClientFactory.deviceProfile.getDeviceName());
        }

        // Authorization is added only when the profile reports a token; otherwise requests go out
        // without that header.
        if (TextUtils.isEmpty(origin.c("Authorization")) && HttpClientFactory.deviceProfile.hasAuthToken()) {
            requestBuilder.a("Authorization", HttpClientFactory.deviceProfile.getAuthorization());
        }

        if (TextUtils.isEmpty(origin.c("HTTP_X_DEVICE_ID"))) {
            requestBuilder.a("HTTP_X_DEVICE_ID", HttpClientFactory.deviceProfile.getDeviceId());
        }

        if (TextUtils.isEmpty(origin.c("User-Agent"))) {
            requestBuilder.a("User-Agent", HttpClientFactory.deviceProfile.getUserAgent());
        }

        if (TextUtils.isEmpty(origin.c("User-Agent-Android-Version"))) {
            requestBuilder.a("User-Agent-Android-Version", HttpClientFactory.deviceProfile.getAndroidVersion());
        }

        // Header names are sent exactly as spelled here, so renaming one changes what goes on the
        // wire.
        if (TextUtils.isEmpty(origin.c("X-Esper-Tentant-Name"))) {
            requestBuilder.a("X-Esper-Tentant-Name", HttpClientFactory.deviceProfile.getTenantName());
        }

        if (TextUtils.isEmpty(origin.c("Device-Manufacturer"))) {
            requestBuilder.a("Device-Manufacturer", HttpClientFactory.deviceProfile.getManufacturer());
        }

        if (TextUtils.isEmpty(origin.c("Device-Model"))) {
            requestBuilder.a("Device-Model", HttpClientFactory.deviceProfile.getModel());
        }

        if (TextUtils.isEmpty(origin.c("X-Esper-Tentant-ID"))) {
            requestBuilder.a("X-Esper-Tentant-ID", HttpClientFactory.deviceProfile.getTenantId());
        }

        return chain.c(requestBuilder.b());
    }
}
