package com.ralrilin.elrarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The bug report the system shares after a bug report command is uploaded to the command's URL. */
@RunWith(RobolectricTestRunner.class)
public class BugReportUploaderTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void sharedReportIsUploadedForTheCommand() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.start();
        String environment = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment)
                .putString("authToken", "token-1");
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1");
        for (int i = 0; i < 100 && !environment.equals(DpcBaseUtils.getAuthDetailsBundle(app).getString("environment")); i++) {
            Thread.sleep(50);
        }
        ComponentName admin = DpcUtils.getAdminComponent(app);
        ShadowDevicePolicyManager dpm = shadowOf(app.getSystemService(DevicePolicyManager.class));
        dpm.setActiveAdmin(admin);
        dpm.setDeviceOwner(admin);

        CommandUtils.getDpcInterface().requestBugreport(app, "api/v0/device/device-1/bugreport/", "c-1", 7L,
                new AbstractExecuter.CallbackAdapter());
        File report = new File(app.getCacheDir(), "bugreport-1.zip");
        Files.write(report.toPath(), "report bytes".getBytes());
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_BUGREPORT_SHARE, Uri.fromFile(report))
                .setComponent(admin).putExtra(DeviceAdminReceiver.EXTRA_BUGREPORT_HASH, "hash-1"));
        shadowOf(Looper.getMainLooper()).idle();

        List<RecordedRequest> uploads = server.requestsTo("/bugreport/");
        for (int i = 0; i < 100 && uploads.isEmpty(); i++) {
            Thread.sleep(50);
            uploads = server.requestsTo("/bugreport/");
        }
        assertEquals("POST", uploads.get(0).getMethod());
        String body = uploads.get(0).getBody().readUtf8();
        assertTrue(body.contains("report bytes"));
        assertTrue(body.contains("c-1"));
    }
}
