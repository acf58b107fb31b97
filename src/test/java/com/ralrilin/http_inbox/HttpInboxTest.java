package com.ralrilin.http_inbox;

import static org.junit.Assert.assertEquals;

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

/** A nudge to poll the inbox runs each command the server holds there and reports it. */
@RunWith(RobolectricTestRunner.class)
public class HttpInboxTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void nudgedPollRunsEachInboxCommand() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.setTelemetryEnabled(true);
        EnrolledDevice.enrol(app, server);
        server.queueInboxCommand("i-1", "{\"command\":\"lock\",\"commandId\":\"i-1\",\"commandType\":\"formal\",\"commandUrl\":\"api/command/i-1/\"}");
        server.queueInboxCommand("i-2", "{\"command\":\"lock\",\"commandId\":\"i-2\",\"commandType\":\"formal\",\"commandUrl\":\"api/command/i-2/\"}");

        CommandProcessor.getInstance(app).submit(Command.from(Map.of("command", "nudge_device", "commandId", "n-1",
                "commandType", "formal", "commandUrl", "api/command/n-1/", "task", "POLL_HTTP_INBOX")));

        for (int i = 0; i < 400 && !("Command Success".equals(server.stateOf("/api/command/i-1/"))
                && "Command Success".equals(server.stateOf("/api/command/i-2/"))); i++) {
            Thread.sleep(50);
        }
        assertEquals("Command Success", server.stateOf("/api/command/n-1/"));
        assertEquals("Command Success", server.stateOf("/api/command/i-1/"));
        assertEquals("Command Success", server.stateOf("/api/command/i-2/"));
    }
}
