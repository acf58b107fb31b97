package com.ralrilin.commandstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;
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
        String environment = server.baseUrl();
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment.substring(0, environment.length() - 1))
                .putString("authToken", "token-1");
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1");

        ContentValues values = new ContentValues();
        values.put("CommandStatus", new Gson().toJson(new CommandStatus("api/v0/command/c-7/", "reboot", true, null)));
        app.getContentResolver().insert(Uri.parse("content://io.esper.commandstatus.provider/CommandStatus/subgroup/any"), values);

        for (int i = 0; i < 200 && server.stateOf("/api/v0/command/c-7/") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("Command Success", server.stateOf("/api/v0/command/c-7/"));
        for (int i = 0; i < 100 && !SelvarexApplication.getDatabase().getCommandStatusDao().getAll().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(SelvarexApplication.getDatabase().getCommandStatusDao().getAll().isEmpty());
    }
}
