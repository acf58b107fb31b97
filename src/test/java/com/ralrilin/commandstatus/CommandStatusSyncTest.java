package com.ralrilin.commandstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.models.CommandStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A result that a companion stores through the provider is reported to the server, then dropped. */
@RunWith(RobolectricTestRunner.class)
public class CommandStatusSyncTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void storedResultIsReportedAndRemoved() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);

        ContentValues values = new ContentValues();
        values.put("CommandStatus", new Gson().toJson(new CommandStatus("api/v0/command/c-7/", "reboot", true, null)));
        app.getContentResolver().insert(Uri.parse("content://io.esper.commandstatus.provider/CommandStatus/subgroup/any"), values);

        EnrolledDevice.awaitSuccess(server, "/api/v0/command/c-7/");
        assertEquals("Command Success", server.stateOf("/api/v0/command/c-7/"));
        EnrolledDevice.await(() -> SelvarexApplication.getDatabase().getCommandStatusDao().getAll().isEmpty());
        assertTrue(SelvarexApplication.getDatabase().getCommandStatusDao().getAll().isEmpty());
    }
}
