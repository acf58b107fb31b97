/*
 * Fills in device headers on every outgoing OkHttp request, taking values from the static
 * HttpClientFactory.deviceProfile, which must be set before the first request. Only headers that
 * are missing or empty are filled in; a non-empty value the caller set is left untouched.
 */
package com.ralrilin.lazy;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor injecting device specific headers to each request
 */
public class DeviceHeadersInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request origin = chain.request();
        // The builder starts from the original request, so other headers and the body are kept.
        // header() replaces any existing value, so an empty header is overwritten rather than
        // duplicated.
        final Request.Builder requestBuilder = chain.request().newBuilder();

        if (TextUtils.isEmpty(origin.header("device_name"))) {
            requestBuilder.header("device_name", HttpClientFactory.deviceProfile.getDeviceName());
        }

        // Authorization is added only when the profile reports a token, so requests made without a
        // token carry no such header.
        if (TextUtils.isEmpty(origin.header("Authorization")) && HttpClientFactory.deviceProfile.hasAuthToken()) {
            requestBuilder.header("Authorization", HttpClientFactory.deviceProfile.getAuthorization());
        }

        if (TextUtils.isEmpty(origin.header("HTTP_X_DEVICE_ID"))) {
            requestBuilder.header("HTTP_X_DEVICE_ID", HttpClientFactory.deviceProfile.getDeviceId());
        }

        if (TextUtils.isEmpty(origin.header("User-Agent"))) {
            requestBuilder.header("User-Agent", HttpClientFactory.deviceProfile.getUserAgent());
        }

        if (TextUtils.isEmpty(origin.header("User-Agent-Android-Version"))) {
            requestBuilder.header("User-Agent-Android-Version", HttpClientFactory.deviceProfile.getAndroidVersion());
        }

        if (TextUtils.isEmpty(origin.header("X-Esper-Tentant-Name"))) {
            requestBuilder.header("X-Esper-Tentant-Name", HttpClientFactory.deviceProfile.getTenantName());
        }

        if (TextUtils.isEmpty(origin.header("Device-Manufacturer"))) {
            requestBuilder.header("Device-Manufacturer", HttpClientFactory.deviceProfile.getManufacturer());
        }

        if (TextUtils.isEmpty(origin.header("Device-Model"))) {
            requestBuilder.header("Device-Model", HttpClientFactory.deviceProfile.getModel());
        }

        if (TextUtils.isEmpty(origin.header("X-Esper-Tentant-ID"))) {
            requestBuilder.header("X-Esper-Tentant-ID", HttpClientFactory.deviceProfile.getTenantId());
        }

        // HttpClientFactory adds this interceptor before RetryInterceptor, so each retry reuses
        // this already-filled request.
        return chain.proceed(requestBuilder.build());
    }
}
