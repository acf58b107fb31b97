package com.ralrilin.selvarex_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.elrarex.models.DeviceGroupDetails;
import com.ralrilin.selvarex_monitoring.callback.OperationCallback;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The device record on the server: properties upload, state updates and the device's group. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecordTest {
    private static final String DEVICE_URL = "api/enterprise/e-1/device/device-1/";
    private volatile boolean refuseDeviceUpdates;
    // The server answers a delete with 204 No Content and, when told to, refuses device updates.
    private final ManagementServer server = new ManagementServer() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            MockResponse response = super.dispatch(request);
            if ("DELETE".equals(request.getMethod())) {
                return response.setResponseCode(204).setBody("");
            }
            return refuseDeviceUpdates ? response.setResponseCode(400) : response;
        }
    };
    private Context app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("savedDeviceUrl", DEVICE_URL);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Uploads the device's properties as the app's device admin; "success" or the failure. */
    private String upload() throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        MonitoringManager.uploadDeviceProperties(app, new OperationCallback() {
            @Override
            public void onSuccess() {
                outcome.set("success");
            }

            @Override
            public void onFailure(Throwable throwable) {
                outcome.set("failure: " + throwable);
            }
        }, null);
        EnrolledDevice.await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void uploadWithNoRecordFoundPatchesPropertiesAndSavesTheDevice() throws Exception {
        server.put("/api/enterprise/e-1/device/", "{\"results\":[],\"id\":\"d-9\","
                + "\"url\":\"api/enterprise/e-1/device/d-9/\",\"device_name\":\"Lobby-9\"}");

        assertEquals("success", upload());
        List<RecordedRequest> calls = server.requestsTo("/api/enterprise/e-1/device/");
        assertEquals("GET", calls.get(0).getMethod());
        assertEquals("PATCH", calls.get(1).getMethod());
        String suid = calls.get(0).getRequestUrl().queryParameter("suid_new");
        assertTrue(calls.get(1).getBody().readUtf8().contains("\"suid\":\"" + suid + "\""));
        SharedDataWrapper saved = PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE);
        EnrolledDevice.await(() -> "d-9".equals(saved.getStringOrDefault("deviceId", null)));
        assertEquals("api/enterprise/e-1/device/d-9/", saved.getStringOrDefault("savedDeviceUrl", null));
        assertEquals("Lobby-9", saved.getStringOrDefault("deviceName", null));
    }

    @Test
    public void uploadReplacesTheRecordAlreadyFoundForTheDevice() throws Exception {
        String old = server.baseUrl() + "api/enterprise/e-1/device/d-3/";
        server.put("/api/enterprise/e-1/device/", "{\"results\":[{\"url\":\"" + old + "\"}]}");
        server.put("/api/enterprise/e-1/device/d-3/", "{\"id\":\"d-4\",\"url\":\"api/enterprise/e-1/device/d-4/\"}");

        assertEquals("success", upload());
        List<RecordedRequest> calls = server.requestsTo("/api/enterprise/e-1/device/d-3/");
        assertEquals("DELETE", calls.get(0).getMethod());
        assertEquals("POST", calls.get(1).getMethod());
        SharedDataWrapper saved = PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE);
        EnrolledDevice.await(() -> "d-4".equals(saved.getStringOrDefault("deviceId", null)));
        assertEquals("api/enterprise/e-1/device/d-4/", saved.getStringOrDefault("savedDeviceUrl", null));
    }

    @Test
    public void refusedStateUpdateIsRetriedThreeTimesThenReported() throws Exception {
        refuseDeviceUpdates = true;

        MonitoringManager.updateDeviceState(app, 1);
        EnrolledDevice.await(() -> ShadowToast.getTextOfLatestToast() != null);

        List<RecordedRequest> calls = server.requestsTo("/" + DEVICE_URL);
        assertEquals(4, calls.size());
        assertEquals("PUT", calls.get(0).getMethod());
        assertTrue(calls.get(0).getBody().readUtf8().startsWith("state=1&emm_enrolled="));
        assertEquals("Failed to update device state", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceGroupIsFetchedAndKept() throws Exception {
        server.put("/" + DEVICE_URL + "group/", "{\"id\":\"g-1\",\"name\":\"Lobby\"}");
        AtomicReference<DeviceGroupDetails> group = new AtomicReference<>();

        MonitoringManager.getDeviceGroupDetails(app, (ok, details) -> group.set(ok ? details : null));
        EnrolledDevice.await(() -> group.get() != null);

        assertEquals("Lobby", group.get().getName());
        SharedDataWrapper kept = PrefsHelper.getPreferences(app, "GroupDetailsPref", Context.MODE_PRIVATE);
        EnrolledDevice.await(() -> kept.getStringOrDefault("GroupDetails", "").contains("g-1"));
        assertTrue(kept.getStringOrDefault("GroupDetails", "").contains("\"name\":\"Lobby\""));
    }
}
