package com.ralrilin.lazy;

import android.net.Uri;
import android.os.Build;

import com.ralrilin.elrarex.utils.ExecutorUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import o.f0;
import o.k_2;
import o.x;

import r.s;

/**
 * Fabric to get networking clients
 */
public class HttpClientFactory {
    /**
     * One instance per base URL, kept for the life of the process and never removed. All access is
     * synchronized on this map.
     */
    private static final HashMap<String, s> clients = new HashMap<>();

    /**
     * This property must be initialized by calling application
     */
    public static DeviceInfoSource deviceProfile;

    @SuppressWarnings("SameReturnValue")
    public static x.b createClientBuilder() {
        return new x.b();
    }

    public static k_2 createTlsSpec() {
        final k_2.a builder = new k_2.a(k_2.g);
        builder.f(f0.TLS_1_2);
        builder.c(o.h_2.l,
                o.h_2.n,
                o.h_2.i);
        return builder.a();
    }

    public static o.g_2.a createPinnerBuilder() {
        return new o.g_2.a();
    }

    @SuppressWarnings("WeakerAccess")
    public static s buildRetrofit(String baseUrl, x.b clientBuilder) {
        final s.b retrofitBuilder =
                new s.b();

        retrofitBuilder.b(baseUrl);
        retrofitBuilder.a(r.x.a.a.f());
        retrofitBuilder.g(clientBuilder.b());

        retrofitBuilder.f(ExecutorUtils.getExecutor());

        return retrofitBuilder.d();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return An instance of device specific properties provider
     */
    public static DeviceInfoSource getDeviceProfile() {
        // Stays null until the application assigns deviceProfile, and the interceptors call it
        // directly, so it must be set before any request runs.
        return deviceProfile;
    }

    public static s getClient(String baseUrl) {
        return getOrCreateClient(baseUrl, true);
    }

    /**
     * The first call for a base URL decides its setup. Later calls return the cached instance and
     * ignore enablePinning, so a URL first requested without pinning stays that way.
     */
    public static s getOrCreateClient(String baseUrl, boolean enablePinning) {
        synchronized (clients) {
            if (clients.containsKey(baseUrl)) {
                return clients.get(baseUrl);
            }

            // Each cached instance gets its own RetryInterceptor, so that interceptor's backoff
            // state is shared by every request to this base URL.
            final x.b clientBuilder = createClientBuilder();
    // Adding device headers to each request
            clientBuilder.a(new DeviceHeadersInterceptor());
    // Retrying requests on transient errors
            clientBuilder.a(new RetryInterceptor(3));
            clientBuilder.a(NetworkLogging.createLoggingClient(deviceProfile));
            clientBuilder.d(2L, TimeUnit.MINUTES);
            clientBuilder.f(2L, TimeUnit.MINUTES);

            if (enablePinning) {
                applyCertificatePins(baseUrl, clientBuilder);
            }

            final s newRetrofit = buildRetrofit(baseUrl, clientBuilder);
            clients.put(baseUrl, newRetrofit);
            return newRetrofit;
        }
    }

    /**
     * Restricts certificates to approved
     * @param baseUrl api url to secure
     * @param clientBuilder client builder to apply pinning
     */
    public static void applyCertificatePins(String baseUrl,
                                            x.b clientBuilder) {
        final Uri parsedUrl = Uri.parse(baseUrl);

        final o.g_2.a certificatesBuilder = createPinnerBuilder();
        // With no parsable host no pins are added, yet the builder's b() result is still passed to
        // clientBuilder.c below.
        if (parsedUrl != null && parsedUrl.getHost() != null) {
            certificatesBuilder
                    .a(parsedUrl.getHost(),
                            "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                            "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
                            "sha256/47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=",
                            "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=",
                            "sha256/YLh1dUR9y6Kja30RrAn7JKnbQG/uEtLMkBgFF2Fuihg=");
            certificatesBuilder.b();
        }
        clientBuilder.c(certificatesBuilder.b());

        // Restrict connections to the TLS 1.2 spec on API levels above 19.
        final k_2 tlsVersion = createTlsSpec();
        if (getSdkVersion() > 19) {
            clientBuilder.e(Collections.singletonList(tlsVersion));
        }
    }
}
