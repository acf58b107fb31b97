package com.ralrilin.elrarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        ComponentName admin = EnrolledDevice.enrol(app, server);

        CommandUtils.getDpcInterface().requestBugreport(app, "api/v0/device/device-1/bugreport/", "c-1", 7L,
                new AbstractExecuter.CallbackAdapter());
        File report = new File(app.getCacheDir(), "bugreport-1.zip");
        Files.write(report.toPath(), "report bytes".getBytes());
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_BUGREPORT_SHARE, Uri.fromFile(report))
                .setComponent(admin).putExtra(DeviceAdminReceiver.EXTRA_BUGREPORT_HASH, "hash-1"));
        shadowOf(Looper.getMainLooper()).idle();

        EnrolledDevice.await(() -> !server.requestsTo("/bugreport/").isEmpty());
        List<RecordedRequest> uploads = server.requestsTo("/bugreport/");
        assertEquals("POST", uploads.get(0).getMethod());
        String body = uploads.get(0).getBody().readUtf8();
        assertTrue(body.contains("report bytes"));
        assertTrue(body.contains("c-1"));
    }
}
