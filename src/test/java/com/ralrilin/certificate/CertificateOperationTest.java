package com.ralrilin.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A certificate operation command reaches the manager of its usage type, whose outcome is reported. */
@RunWith(RobolectricTestRunner.class)
public class CertificateOperationTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void awsIotOperationReachesItsManager() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.setTelemetryEnabled(true);
        EnrolledDevice.enrol(app, server);

        CommandProcessor.getInstance(app).submit(Command.from(Map.of("command", "perform_certificate_operation",
                "commandId", "p-1", "commandType", "formal", "commandUrl", "api/command/p-1/",
                "usageType", "AWS_IOT", "operation", "RENEW")));

        for (int i = 0; i < 400 && !"Command Failure".equals(server.stateOf("/api/command/p-1/")); i++) {
            Thread.sleep(50);
        }
        assertEquals("Command Failure", server.stateOf("/api/command/p-1/"));
        String failed = server.requestsTo("/api/command/p-1/").stream()
                .filter(r -> "failed".equals(r.getRequestUrl().queryParameter("action")))
                .findFirst().get().getBody().readUtf8();
        assertTrue(failed, failed.contains("No AWS IoT certificate on this device"));
    }
}
