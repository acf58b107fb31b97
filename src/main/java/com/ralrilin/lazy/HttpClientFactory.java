package com.ralrilin.lazy;

import android.net.Uri;
import android.os.Build;

import com.ralrilin.elrarex.utils.ExecutorUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fabric to get networking clients
 */
public class HttpClientFactory {
    /**
     * One instance per base URL, kept for the life of the process and never removed. All access is
     * synchronized on this map.
     */
    private static final HashMap<String, Retrofit> clients = new HashMap<>();

    /**
     * This property must be initialized by calling application
     */
    public static DeviceInfoSource deviceProfile;

    @SuppressWarnings("SameReturnValue")
    public static OkHttpClient.Builder createClientBuilder() {
        return new OkHttpClient.Builder();
    }

    public static ConnectionSpec createTlsSpec() {
        final ConnectionSpec.Builder builder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        builder.tlsVersions(TlsVersion.TLS_1_2);
        builder.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256);
        return builder.build();
    }

    public static CertificatePinner.Builder createPinnerBuilder() {
        return new CertificatePinner.Builder();
    }

    @SuppressWarnings("WeakerAccess")
    public static Retrofit buildRetrofit(String baseUrl, OkHttpClient.Builder clientBuilder) {
        final Retrofit.Builder retrofitBuilder =
                new Retrofit.Builder();

        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(clientBuilder.build());

        retrofitBuilder.callbackExecutor(ExecutorUtils.getExecutor());

        return retrofitBuilder.build();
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

    public static Retrofit getClient(String baseUrl) {
        return getOrCreateClient(baseUrl, true);
    }

    /**
     * The first call for a base URL decides its setup. Later calls return the cached instance and
     * ignore enablePinning, so a URL first requested without pinning stays that way.
     */
    public static Retrofit getOrCreateClient(String baseUrl, boolean enablePinning) {
        synchronized (clients) {
            if (clients.containsKey(baseUrl)) {
                return clients.get(baseUrl);
            }

            // Each cached instance gets its own RetryInterceptor, so that interceptor's backoff
            // state is shared by every request to this base URL.
            final OkHttpClient.Builder clientBuilder = createClientBuilder();
    // Adding device headers to each request
            clientBuilder.addInterceptor(new DeviceHeadersInterceptor());
    // Retrying requests on transient errors
            clientBuilder.addInterceptor(new RetryInterceptor(3));
            clientBuilder.addInterceptor(HttpLogger.createLoggingClient(deviceProfile));
            clientBuilder.connectTimeout(2L, TimeUnit.MINUTES);
            clientBuilder.readTimeout(2L, TimeUnit.MINUTES);

            if (enablePinning) {
                applyCertificatePins(baseUrl, clientBuilder);
            }

            final Retrofit newRetrofit = buildRetrofit(baseUrl, clientBuilder);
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
                                            OkHttpClient.Builder clientBuilder) {
        final Uri parsedUrl = Uri.parse(baseUrl);

        final CertificatePinner.Builder certificatesBuilder = createPinnerBuilder();
        // With no parsable host no pins are added, yet the built, empty pinner is still set on
        // clientBuilder below.
        if (parsedUrl != null && parsedUrl.getHost() != null) {
            certificatesBuilder
                    .add(parsedUrl.getHost(),
                            "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                            "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
                            "sha256/47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=",
                            "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=",
                            "sha256/YLh1dUR9y6Kja30RrAn7JKnbQG/uEtLMkBgFF2Fuihg=");
            certificatesBuilder.build();
        }
        clientBuilder.certificatePinner(certificatesBuilder.build());

        // Restrict TLS connections to the TLS 1.2 spec on API levels above 19. A plain http base
        // URL (a server on this machine named by the environment setting) stays usable.
        final ConnectionSpec tlsVersion = createTlsSpec();
        if (getSdkVersion() > Build.VERSION_CODES.KITKAT) {
            clientBuilder.connectionSpecs(Arrays.asList(tlsVersion, ConnectionSpec.CLEARTEXT));
        }
    }
}
