package com.ralrilin.lazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ralrilin.standin.ManagementServer;

import java.lang.reflect.Proxy;
import java.util.Map;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.http.GET;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientFactoryTest {
    interface Ping {
        @GET("ping")
        retrofit2.Call<Object> ping();
    }

    private static final Map<String, Object> PROFILE = Map.of(
            "getDeviceName", "dev-1", "hasAuthToken", true, "getAuthorization", "Bearer t",
            "getDeviceId", "id-1", "getUserAgent", "agent", "getAndroidVersion", "15",
            "getTenantName", "tenant", "getTenantId", "7", "getManufacturer", "maker",
            "getModel", "model");

    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = new ManagementServer().start();
        HttpClientFactory.deviceProfile = (DeviceInfoSource) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DeviceInfoSource.class},
                (p, m, a) -> m.getName().equals("getBackoffBase") ? 0d
                        : m.getName().startsWith("getRequest") ? 0 : PROFILE.get(m.getName()));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void clientSendsDeviceHeadersAndIsCachedPerUrl() throws Exception {
        Retrofit client = HttpClientFactory.getOrCreateClient(server.baseUrl(), false);
        assertSame(client, HttpClientFactory.getClient(server.baseUrl()));

        client.create(Ping.class).ping().execute();

        RecordedRequest got = server.received.get(0);
        assertEquals("dev-1", got.getHeader("device_name"));
        assertEquals("Bearer t", got.getHeader("Authorization"));
        assertEquals("id-1", got.getHeader("HTTP_X_DEVICE_ID"));
        assertEquals("tenant", got.getHeader("X-Esper-Tentant-Name"));
        assertEquals("7", got.getHeader("X-Esper-Tentant-ID"));
    }

    @Test
    public void headerSetByCallerWins() throws Exception {
        okhttp3.OkHttpClient client = HttpClientFactory.createClientBuilder()
                .addInterceptor(new DeviceHeadersInterceptor()).build();
        client.newCall(new Request.Builder().url(server.baseUrl()).header("Authorization", "mine").build())
                .execute().close();
        assertEquals("mine", server.received.get(0).getHeader("Authorization"));
    }

    @Test
    public void emptyHeaderFromCallerIsReplaced() throws Exception {
        okhttp3.OkHttpClient client = HttpClientFactory.createClientBuilder()
                .addInterceptor(new DeviceHeadersInterceptor()).build();
        client.newCall(new Request.Builder().url(server.baseUrl()).header("device_name", "").build())
                .execute().close();
        assertEquals(java.util.List.of("dev-1"), server.received.get(0).getHeaders().values("device_name"));
    }

    @Test
    public void serverErrorWithBodyIsRetriedUntilSuccess() throws Exception {
        server.server.setDispatcher(new okhttp3.mockwebserver.QueueDispatcher());
        server.server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        server.server.enqueue(new MockResponse().setBody("{}"));
        okhttp3.OkHttpClient client = HttpClientFactory.createClientBuilder()
                .addInterceptor(new RetryInterceptor(3)).build();

        assertEquals(200, client.newCall(new Request.Builder().url(server.baseUrl()).build()).execute().code());
    }

    @Test
    public void serverErrorIsRetriedUntilSuccess() throws Exception {
        server.server.setDispatcher(new okhttp3.mockwebserver.QueueDispatcher());
        server.server.enqueue(new MockResponse().setResponseCode(503));
        server.server.enqueue(new MockResponse().setBody("{}"));
        okhttp3.OkHttpClient client = HttpClientFactory.createClientBuilder()
                .addInterceptor(new RetryInterceptor(3)).build();

        okhttp3.Response response = client.newCall(new Request.Builder().url(server.baseUrl()).build()).execute();

        assertEquals(200, response.code());
        assertEquals(2, server.server.getRequestCount());
    }

    @Test
    public void clientErrorIsNotRetried() throws Exception {
        server.server.setDispatcher(new okhttp3.mockwebserver.QueueDispatcher());
        server.server.enqueue(new MockResponse().setResponseCode(404));
        okhttp3.OkHttpClient client = HttpClientFactory.createClientBuilder()
                .addInterceptor(new RetryInterceptor(3)).build();

        assertEquals(404, client.newCall(new Request.Builder().url(server.baseUrl()).build()).execute().code());
        assertEquals(1, server.server.getRequestCount());
    }
}
