package com.ralrilin.elrarex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Provisioning by template: the template is fetched from the server, stored, then its policy is applied. */
@RunWith(RobolectricTestRunner.class)
public class TemplateUpdateTaskTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static String await(AtomicReference<String> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get();
    }

    @Test
    public void templateIsLoadedFromServerAndItsPolicyApplied() throws Exception {
        server.start();
        System.setProperty("update.server.url", server.baseUrl());
        server.put("/dpc-modules-info", "{\"io.esper.remoteviewer\":{\"version\":\"-1\"}}");
        server.put("/template/t-1/", "{\"id\":1,\"name\":\"t\",\"template\":{\"devicePolicy\":{\"cameraDisabled\":true},"
                + "\"securityPolicy\":{},\"settings\":{\"brightnessScale\":50,\"rotationState\":\"AUTO\",\"screenOffTimeout\":30000,"
                + "\"alarmVolume\":50,\"ringVolume\":50,\"musicVolume\":50,\"notificationVolume\":50}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DpcUtils.getAdminComponent(activity);
        ShadowDevicePolicyManager shadowDpm = shadowOf(dpm);
        shadowDpm.setActiveAdmin(admin);
        shadowDpm.setDeviceOwner(admin);
        PrefsHelper.getPreferences(activity, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1");
        String environment = server.baseUrl();
        Bundle extras = new Bundle();
        extras.putString("environment", environment.substring(0, environment.length() - 1));
        extras.putString("authToken", "token-1");
        extras.putString("templateUrl", "api/enterprise/e-1/template/t-1/");
        TemplateUpdateTask task = new TemplateUpdateTask(activity, extras);

        AtomicReference<String> loaded = new AtomicReference<>();
        task.loadTemplate((success, error) -> loaded.set(success ? "loaded" : error));
        assertEquals("loaded", await(loaded));
        assertEquals("Token token-1", server.requestsTo("/template/t-1/").get(0).getHeader("Authorization"));

        AtomicReference<String> applied = new AtomicReference<>();
        task.installApps(new TemplateUpdateTask.TemplateCallback() {
            @Override
            public void onProgress(int percentage, String message) {
            }

            @Override
            public void onResult(boolean success, String errorMessage) {
                applied.set(success ? "applied" : errorMessage);
            }

            @Override
            public void onAppsResolved(List<ApplicationInfo> appsList) {
            }

            @Override
            public void onComplete() {
            }
        });
        assertEquals("applied", await(applied));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dpm.getCameraDisabled(admin));
        assertEquals(30000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }
}
